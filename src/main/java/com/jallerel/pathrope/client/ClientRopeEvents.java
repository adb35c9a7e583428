/*
 * Hooks the rope renderer into the level extraction and submit phases, and empties the route cache
 * when the client disconnects so cached routes end with the connection.
 */
package com.jallerel.pathrope.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;

public final class ClientRopeEvents {
    private ClientRopeEvents() {
    }

    public static void register() {
        LevelExtractionEvents.END_EXTRACTION.register(RopeWorldRenderer::extract);
        LevelRenderEvents.COLLECT_SUBMITS.register(RopeWorldRenderer::submit);
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> ClientRopeCache.clear());
    }
}
