/*
 * Registers client receivers for the five play payloads the server sends: route snapshot, delta,
 * removal, active rope status and clear. Each receiver passes the payload straight to the matching
 * ClientPayloadHandlers method and ignores the context. These match the clientbound play types
 * that PathRopeNetwork.initialize registers.
 */
package com.jallerel.pathrope.network;

import com.jallerel.pathrope.client.ClientPayloadHandlers;
import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.ClearRoutesPayload;
import com.jallerel.pathrope.network.payload.RouteDeltaPayload;
import com.jallerel.pathrope.network.payload.RouteRemovedPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class PathRopeClientNetwork {
    /**
     * Has no instances and is used only through its static method.
     */
    private PathRopeClientNetwork() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
            RouteSnapshotPayload.TYPE,
            (payload, context) -> ClientPayloadHandlers.handleSnapshot(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
            RouteDeltaPayload.TYPE,
            (payload, context) -> ClientPayloadHandlers.handleDelta(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
            RouteRemovedPayload.TYPE,
            (payload, context) -> ClientPayloadHandlers.handleRemoved(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
            ActiveRopeStatusPayload.TYPE,
            (payload, context) -> ClientPayloadHandlers.handleStatus(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
            ClearRoutesPayload.TYPE,
            (payload, context) -> ClientPayloadHandlers.handleClear(payload)
        );
    }
}
