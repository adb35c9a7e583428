// Stand-in for Minecraft's Packet: here always a custom payload.
package net.minecraft.network.protocol;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record Packet<T>(CustomPacketPayload payload) {
}
