// Stand-in for Geyser's shaded NetherNet server signaling: how a server is found, under its identity.
package org.geysermc.geyser.shaded.org.cloudburstmc.netty.channel.nethernet.signaling;

public interface NetherNetServerSignaling {
  String serverIdentity();
}
