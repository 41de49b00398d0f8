/*
 * Checks the mod's pre-launch start through FabricLoader.main and its LAN discovery through
 * AtlasLan. The expected outcomes are set by the system properties atlas.rackline.root,
 * atlas.rackline.nethernetPort and atlas.rackline.webrtcPort. These properties are JVM-wide, so
 * each test sets or clears the ones it depends on rather than relying on test order.
 */
package hub.atlas.rackline;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.channel.nio.NioEventLoopGroup;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling.MotdProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtlasRacklineTest {
  /**
   * The reply carries both the request text and the sender's port, so a client on port 54321
   * sending "ping" gets "ping from 54321".
   */
  private static final MotdProvider WORLD = (connection, address, client) -> client + " from " + address.getPort();

  @Test void startsOnlyInTheInstanceDirectory(@TempDir Path root) throws Exception {
    String instance = Files.createDirectory(root.resolve("instance")).toString();
    System.setProperty("atlas.rackline.root", root.toString());
    FabricLoader.main(new String[] {instance});
    // The same root property with the parent directory given as the game directory must be
    // refused.
    assertThrows(IllegalStateException.class, () -> FabricLoader.main(new String[] {root.toString()}));
    // A relative form of the same root is expected to be refused too.
    System.setProperty("atlas.rackline.root", Path.of("").toAbsolutePath().relativize(root).toString());
    assertThrows(IllegalStateException.class, () -> FabricLoader.main(new String[] {instance}));
    System.clearProperty("atlas.rackline.root");
    assertThrows(IllegalStateException.class, () -> FabricLoader.main(new String[] {instance}));
  }

  @Test void servesTheWorldDescriptionByLanDiscovery() throws Exception {
    var loop = new NioEventLoopGroup(1);
    try (var client = new DatagramSocket(local(0))) {
      // The ports are set before forWorld because forWorld already reads these properties, as the
      // missing-port case shows.
      ports(20002, 20003);
      AtlasLan.forWorld(() -> "id", WORLD).bind(local(20002), local(20003), loop.next());
      client.setSoTimeout(5000);
      client.send(new DatagramPacket("ping".getBytes(), 4, local(20002)));
      var answer = new DatagramPacket(new byte[64], 64);
      client.receive(answer);
      assertEquals("ping from " + client.getLocalPort(), new String(answer.getData(), 0, answer.getLength()));
      ports(20004, 20005);
      var lan = AtlasLan.forWorld(() -> "id", WORLD);
      // The same lan is reused after each failed bind to check that a failure leaves it usable for
      // the next attempt.
      assertThrows(IllegalStateException.class, () -> lan.bind(new InetSocketAddress("127.0.0.2", 20004), local(20005), loop.next()));
      assertThrows(IllegalStateException.class, () -> lan.bind(local(20004), local(20004), loop.next()));
      // Binding 20004 and 20005 here would throw if a failed bind above had left either port held.
      new DatagramSocket(local(20004)).close();
      new DatagramSocket(local(20005)).close();
    } finally {
      // Shutting down the loop releases the channels bound at 20002 and 20003.
      loop.shutdownGracefully();
    }
  }

  @Test void refusesBadPortsAndMissingGeyserParts() {
    System.clearProperty("atlas.rackline.webrtcPort");
    // With webrtcPort cleared, the missing media port is expected to be refused.
    assertThrows(IllegalArgumentException.class, () -> AtlasLan.forWorld(() -> "id", WORLD));
    // A port of 1023 is expected to be refused.
    ports(20000, 1023);
    assertThrows(IllegalArgumentException.class, () -> AtlasLan.forWorld(() -> "id", WORLD));
    ports(20000, 20000);
    assertThrows(IllegalArgumentException.class, () -> AtlasLan.forWorld(() -> "id", WORLD));
    // A valid, distinct pair is set first, so the next two exceptions can only come from the null
    // arguments.
    ports(20000, 20001);
    assertThrows(NullPointerException.class, () -> AtlasLan.forWorld(() -> null, WORLD));
    assertThrows(NullPointerException.class, () -> AtlasLan.forWorld(() -> "id", null));
  }

  private static void ports(int discovery, int media) {
    System.setProperty("atlas.rackline.nethernetPort", "" + discovery);
    System.setProperty("atlas.rackline.webrtcPort", "" + media);
  }

  /**
   * Port 0 lets the operating system pick a free client port.
   */
  private static InetSocketAddress local(int port) { return new InetSocketAddress("127.0.0.1", port); }
}
