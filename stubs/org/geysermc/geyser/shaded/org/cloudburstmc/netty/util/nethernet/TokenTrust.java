// Stand-in for Geyser's shaded NetherNet token trust: which tokens a joining client may present.
package org.geysermc.geyser.shaded.org.cloudburstmc.netty.util.nethernet;

public enum TokenTrust { MINECRAFT_AUTH }
