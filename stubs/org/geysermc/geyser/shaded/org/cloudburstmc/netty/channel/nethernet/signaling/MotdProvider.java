// Stand-in for Geyser's shaded NetherNet MOTD provider: the world description for a client's request.
package org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

public interface MotdProvider {
  String getMotd(Channel connection, InetSocketAddress address, String client);
}
