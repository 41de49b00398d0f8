/*
 * Aborts startup in Fabric's pre-launch phase unless the atlas.rackline.root property holds an
 * absolute path whose instance subdirectory resolves to the same real path as the game directory.
 */
package hub.atlas.rackline;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

/** Fail before Minecraft starts unless the game directory is the configured Atlas instance. */
public final class IsolatedProfile implements PreLaunchEntrypoint {
  @Override public void onPreLaunch() {
    String root = System.getProperty("atlas.rackline.root");
    try {
      // toRealPath follows symlinks and throws IOException when a path is missing; the catch turns
      // that into the same error.
      if (root == null || !Path.of(root).isAbsolute()
        || !Path.of(root, "instance").toRealPath().equals(FabricLoader.getInstance().getGameDir().toRealPath())) {
        throw new IllegalStateException("Select the Atlas Crossplay Game Directory shown in Atlas Hub.");
      }
    } catch (IOException ignored) {
      throw new IllegalStateException("Select the Atlas Crossplay Game Directory shown in Atlas Hub.");
    }
  }
}
