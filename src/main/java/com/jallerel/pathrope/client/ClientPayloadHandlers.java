/*
 * Forwards each received route payload to the matching ClientRopeCache operation. Snapshots and
 * deltas build or patch routes, a removal drops one route, a status sets active state, and a clear
 * wipes the cache.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.ClearRoutesPayload;
import com.jallerel.pathrope.network.payload.RouteDeltaPayload;
import com.jallerel.pathrope.network.payload.RouteRemovedPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;

public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    public static void handleSnapshot(final RouteSnapshotPayload payload) {
        ClientRopeCache.acceptSnapshot(payload);
    }

    public static void handleDelta(final RouteDeltaPayload payload) {
        ClientRopeCache.acceptDelta(payload);
    }

    public static void handleRemoved(final RouteRemovedPayload payload) {
        ClientRopeCache.remove(payload.routeId());
    }

    public static void handleStatus(final ActiveRopeStatusPayload payload) {
        ClientRopeCache.acceptStatus(payload);
    }

    /**
     * Nothing in the payload is read; its arrival alone empties routes, pending snapshots and
     * statuses, and the renderer's projections.
     */
    public static void handleClear(final ClearRoutesPayload payload) {
        ClientRopeCache.clear();
    }
}
