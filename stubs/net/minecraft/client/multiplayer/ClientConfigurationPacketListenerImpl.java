// Stand-in for Minecraft's client configuration listener.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public record ClientConfigurationPacketListenerImpl(Connection connection) {
}
