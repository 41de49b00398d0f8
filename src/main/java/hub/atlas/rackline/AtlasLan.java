/*
 * Builds a NetherNet discovery transport whose two ports come from JVM system properties, and
 * refuses to bind unless both addresses are IPv4 loopback on exactly those ports. The factory
 * checks the ports and takes the server identity from the given server signaling. It then sets
 * Minecraft-auth token trust and wraps the world description provider. Once it has checked both
 * addresses, bind hands off to the parent class.
 */
package hub.atlas.rackline;

import io.netty.channel.EventLoop;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Objects;

import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.MotdProvider;
import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.NetherNetDiscoverySignaling;
import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.NetherNetServerSignaling;
import org.geysermc.geyser.shaded.org.cloudburstmc.netty.util.nethernet.TokenTrust;

/** NetherNet discovery signaling that only binds to two configured loopback ports. */
public final class AtlasLan extends NetherNetDiscoverySignaling {
  /**
   * Read from the nethernetPort property; mediaPort comes from the webrtcPort property.
   */
  private final int discoveryPort;
  private final int mediaPort;

  private AtlasLan(int discoveryPort, int mediaPort) {
    this.discoveryPort = discoveryPort;
    this.mediaPort = mediaPort;
  }

  public static AtlasLan forWorld(NetherNetServerSignaling signaling, MotdProvider provider) {
    // Integer.getInteger yields the default 0 when the property is absent or not an integer, and 0
    // fails validPort, so missing settings end in the exception below.
    int nethernet = Integer.getInteger("atlas.rackline.nethernetPort", 0);
    int webrtc = Integer.getInteger("atlas.rackline.webrtcPort", 0);
    // Equal ports are rejected too, so setting both properties to 19132 throws.
    if (!validPort(nethernet) || !validPort(webrtc) || nethernet == webrtc) {
      throw new IllegalArgumentException("Invalid Atlas crossplay ports");
    }
    var transport = new AtlasLan(nethernet, webrtc);
    transport.setTokenTrust(TokenTrust.MINECRAFT_AUTH);
    transport.setServerIdentity(Objects.requireNonNull(signaling.serverIdentity(), "Geyser operator identity"));
    var description = Objects.requireNonNull(provider, "Geyser world description");
    // The wrapper drops the connection argument and always passes null as getMotd's first
    // parameter.
    transport.setMotdProvider((connection, address, client) -> description.getMotd(null, address, client));
    return transport;
  }

  /**
   * Only non-privileged ports pass: 1024 and 65535 are accepted, 80 or 70000 are not.
   */
  private static boolean validPort(int port) { return port >= 1024 && port <= 65535; }

  private static boolean localEndpoint(SocketAddress value, int expectedPort) {
    return value instanceof InetSocketAddress address
      && !address.isUnresolved()
      && address.getPort() == expectedPort
      && "127.0.0.1".equals(address.getAddress().getHostAddress());
  }

  @Override public void bind(SocketAddress discovery, InetSocketAddress media, EventLoop loop) {
    // Both endpoints are checked before super.bind, so a mismatch binds nothing.
    if (!localEndpoint(discovery, discoveryPort) || !localEndpoint(media, mediaPort)) {
      throw new IllegalStateException("Atlas crossplay needs its two private loopback ports");
    }
    super.bind(discovery, media, loop);
  }
}
