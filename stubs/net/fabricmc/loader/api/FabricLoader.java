// Stand-in for Fabric Loader, the host. main, given the game directory, runs the preLaunch entrypoints of
// fabric.mod.json and applies no mixins (that needs Fabric's Mixin host).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class FabricLoader {
  private static FabricLoader instance;
  private final Path gameDir;

  private FabricLoader(Path gameDir) { this.gameDir = gameDir; }

  public static FabricLoader getInstance() { return instance; }

  public Path getGameDir() { return gameDir; }

  public static void main(String[] args) throws Exception {
    instance = new FabricLoader(Path.of(args[0]));
    try (var mod = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
      var entrypoints = new JsonParser().parse(mod).getAsJsonObject().getAsJsonObject("entrypoints");
      for (JsonElement entrypoint : entrypoints.getAsJsonArray("preLaunch")) {
        ((PreLaunchEntrypoint) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onPreLaunch();
      }
    }
    System.out.println("Starting the game in " + instance.gameDir);
  }
}
