/*
 * Hooks Geyser's NetherNetServer.startInbuilt in two places. It first records the world
 * description provider given to the HTTP signaling builder. It then replaces the signaling given
 * to NetherNetChannelFactory.server with an AtlasLan built from that provider. With require and
 * allow both 1, each target call must match exactly once, or the injection fails.
 */
package hub.atlas.rackline.mixin;

import hub.atlas.rackline.AtlasLan;

import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.MotdProvider;
import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.NetherNetServerSignaling;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = "org.geysermc.geyser.network.bedrock.nethernet.NetherNetServer", remap = false)
abstract class GeyserLanMixin {
  /**
   * Slash-separated internal names, as needed inside the method descriptors of the injection
   * targets.
   */
  private static final String NET = "org/geysermc/geyser/shaded/org/cloudburstmc/netty/channel/nethernet/";
  private static final String SIGNAL = NET + "signaling/";
  private static final String BUILDER = SIGNAL + "NetherNetHTTPServerSignaling$Builder";

  /**
   * Per-instance state shared by both handlers: set by the first, read by the second.
   */
  @Unique private MotdProvider atlasWorldDescription;

  @ModifyArg(method = "startInbuilt(Ljava/util/List;)V", require = 1, allow = 1, at = @At(
    value = "INVOKE", target = "L" + BUILDER + ";setMotdProvider(L" + SIGNAL + "MotdProvider;)L" + BUILDER + ";"))
  private MotdProvider atlasRememberDescription(MotdProvider provider) {
    // The same provider is passed through, so the builder still receives it.
    atlasWorldDescription = provider;
    return provider;
  }

  @ModifyArg(method = "startInbuilt(Ljava/util/List;)V", require = 1, allow = 1, at = @At(
    value = "INVOKE", target = "L" + NET + "NetherNetChannelFactory;server(L" + SIGNAL
      + "NetherNetServerSignaling;)Lio/netty/channel/ChannelFactory;"))
  private NetherNetServerSignaling atlasUseLan(NetherNetServerSignaling httpSignaling) {
    // If no provider was recorded before this call, the null makes forWorld's requireNonNull
    // throw.
    return AtlasLan.forWorld(httpSignaling, atlasWorldDescription);
  }
}
