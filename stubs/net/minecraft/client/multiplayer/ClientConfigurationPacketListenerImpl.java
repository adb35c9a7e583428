// Stand-in for Minecraft's client configuration listener.
package net.minecraft.client.multiplayer;

public final class ClientConfigurationPacketListenerImpl {
}
