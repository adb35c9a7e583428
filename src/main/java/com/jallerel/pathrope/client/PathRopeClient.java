/*
 * Client entry point that checks during the configuration phase that the server uses the same rope
 * protocol number. It then registers config, payload receivers, model hooks and render hooks. The
 * connection is ended with a message if the numbers differ or if the server cannot receive the
 * protocol payload.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.config.PathRopeClientConfig;
import com.jallerel.pathrope.network.PathRopeClientNetwork;
import com.jallerel.pathrope.network.payload.ProtocolPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.network.chat.Component;

public final class PathRopeClient implements ClientModInitializer {
    /**
     * Compared with the number the server sends; the client replies with it only on an exact
     * match.
     */
    private static final int PROTOCOL_VERSION = 2;

    @Override
    public void onInitializeClient() {
        PathRopeClientConfig.init();
        ClientConfigurationNetworking.registerGlobalReceiver(ProtocolPayload.TYPE, (payload, context) -> {
            // For example, a server sending 1 is disconnected with "client 2, server 1", and no
            // reply is sent.
            if (payload.version() != PROTOCOL_VERSION) {
                context.responseSender().disconnect(Component.literal(
                    "Path Rope network protocol mismatch (client "
                        + PROTOCOL_VERSION
                        + ", server "
                        + payload.version()
                        + ")"
                ));
                return;
            }
            context.responseSender().sendPacket(new ProtocolPayload(PROTOCOL_VERSION));
        });
        ClientConfigurationConnectionEvents.START.register((listener, client) -> {
            // The client refuses to continue the connection when the server has no receiver for
            // the protocol payload.
            if (!ClientConfigurationNetworking.canSend(ProtocolPayload.TYPE)) {
                ClientConfigurationNetworking.getSender().disconnect(Component.literal("Path Rope 1.1.0 is required on the server"));
            }
        });
        PathRopeClientNetwork.register();
        ClientRopeModelEvents.register();
        ClientRopeEvents.register();
    }
}
