// Stand-in for Minecraft's client play listener.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
}
