// Stand-in for Fabric's ServerPlayNetworking: payloads cross as bytes; the process's own client handles them.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Connection connection = player.connection.connection;
        if (!connection.isConnected()) {
            return;
        }
        CustomPacketPayload decoded = PayloadTypeRegistry.clientboundPlay().transfer(payload);
        connection.received.add(decoded);
        // Delivery is synchronous and in-process, not queued onto the client thread as in Fabric.
        if (connection.runsClient) {
            ClientPlayNetworking.receive(decoded);
        }
    }
}
