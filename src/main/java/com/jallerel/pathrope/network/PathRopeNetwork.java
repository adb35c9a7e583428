/*
 * Server side of the rope sync protocol. initialize sets up a configuration-phase handshake that
 * disconnects clients lacking the protocol payload or reporting another version, and it registers
 * the play payloads. SENT_ROUTES remembers, per player and route, the revision and points last
 * sent. sendChangedRoute uses this to send only the changed tail as a delta, or else falls back to
 * a full snapshot split into fragments by sendRoute. broadcastRemoved and clearClient drop cache
 * entries, so the next update for those routes starts again from a full snapshot.
 */
package com.jallerel.pathrope.network;

import com.jallerel.pathrope.attachment.ActiveRopeAttachments;
import com.jallerel.pathrope.data.RopePoint;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.ClearRoutesPayload;
import com.jallerel.pathrope.network.payload.ProtocolPayload;
import com.jallerel.pathrope.network.payload.RouteDeltaPayload;
import com.jallerel.pathrope.network.payload.RouteRemovedPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public final class PathRopeNetwork {
    public static final String PROTOCOL_VERSION = "2";
    /**
     * A snapshot is split into fragments of at most this many points.
     */
    private static final int MAX_POINTS_PER_SNAPSHOT_FRAGMENT = 768;
    /**
     * A delta with more changed points than this is replaced by a full snapshot.
     */
    private static final int MAX_POINTS_PER_DELTA = 768;
    /**
     * Sync radius in blocks, squared before it is compared with squared distances.
     */
    private static final double SYNC_DISTANCE_FALLBACK = 96.0D;
    /**
     * Keyed by player UUID, then by route id. A player's whole map is dropped only by clearClient.
     */
    private static final Map<UUID, Map<UUID, SentRoute>> SENT_ROUTES = new HashMap<>();

    private PathRopeNetwork() {
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundConfiguration()
            .register(ProtocolPayload.TYPE, ProtocolPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundConfiguration()
            .register(ProtocolPayload.TYPE, ProtocolPayload.STREAM_CODEC);
        ServerConfigurationNetworking.registerGlobalReceiver(
            ProtocolPayload.TYPE,
            (payload, context) -> {
                // A client reporting another version is disconnected and the task is never
                // completed.
                if (payload.version() != ProtocolPayload.CURRENT) {
                    context.responseSender().disconnect(Component.literal(
                        "Path Rope network protocol mismatch (server 2, client "
                            + payload.version() + ")"
                    ));
                    return;
                }
                // Completing the task lets the configuration phase move on to play.
                context.packetListener().completeTask(ProtocolTask.TYPE);
            }
        );
        ServerConfigurationConnectionEvents.CONFIGURE.register((listener, server) -> {
            // canSend is false when the client has no receiver for ProtocolPayload, so such a
            // client is disconnected before any task is added.
            if (!ServerConfigurationNetworking.canSend(listener, ProtocolPayload.TYPE)) {
                listener.disconnect(Component.literal("Path Rope 1.1.0 is required on the client"));
                return;
            }
            // The task sends the server's version, and the client's reply is handled by the
            // receiver above.
            listener.addTask(new ProtocolTask());
        });

        PayloadTypeRegistry.clientboundPlay().register(
            RouteSnapshotPayload.TYPE, RouteSnapshotPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
            RouteDeltaPayload.TYPE, RouteDeltaPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
            RouteRemovedPayload.TYPE, RouteRemovedPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
            ActiveRopeStatusPayload.TYPE, ActiveRopeStatusPayload.STREAM_CODEC
        );
        PayloadTypeRegistry.clientboundPlay().register(
            ClearRoutesPayload.TYPE, ClearRoutesPayload.STREAM_CODEC
        );
    }

    public static void sendRoute(ServerPlayer target, RopeRoute route) {
        List<NetworkPoint> points = networkPoints(route);
        // Ceiling division with a minimum of one fragment: 0 points gives one empty fragment, 768
        // points give 1 fragment, and 769 points give 2.
        int fragmentCount = Math.max(
            1,
            (points.size() + MAX_POINTS_PER_SNAPSHOT_FRAGMENT - 1)
                / MAX_POINTS_PER_SNAPSHOT_FRAGMENT
        );
        long anchorChunk = ChunkPos.pack(route.anchor());
        for (int fragment = 0; fragment < fragmentCount; fragment++) {
            int from = fragment * MAX_POINTS_PER_SNAPSHOT_FRAGMENT;
            int to = Math.min(points.size(), from + MAX_POINTS_PER_SNAPSHOT_FRAGMENT);
            // from reaches to only in the single empty fragment of a route with no points.
            List<NetworkPoint> fragmentPoints = from < to
                ? points.subList(from, to) : List.of();
            // Every fragment repeats the route's full metadata together with its fragment index,
            // the fragment count and the total point count.
            ServerPlayNetworking.send(target, new RouteSnapshotPayload(
                route.id(), route.creator(), route.anchor(), route.endpoint(),
                route.active(), route.initialColor(), route.currentColor(),
                route.investedRolls(), route.totalLength(), route.maxLength(),
                route.revision(), anchorChunk, fragment, fragmentCount,
                points.size(), fragmentPoints
            ));
        }
        // The revision and full point list recorded here are what later deltas are compared
        // against.
        sentRoutes(target).put(route.id(), new SentRoute(route.revision(), points));
        // For an active route, the status of the first player whose active rope attachment holds
        // this route id is also sent.
        if (route.active() && target.level() instanceof ServerLevel level) {
            level.players().stream()
                .filter(player -> ActiveRopeAttachments.get(player)
                    .map(route.id()::equals).orElse(false))
                .findFirst()
                .ifPresent(operator -> ServerPlayNetworking.send(
                    target, status(operator, route)
                ));
        }
    }

    public static void broadcastRoute(ServerLevel level, RopeRoute route) {
        for (ServerPlayer player : level.players()) {
            // Only players within sync distance of the anchor, the endpoint or any point get the
            // update; players farther away keep their cached entry.
            if (isNearRoute(player, route)) sendChangedRoute(player, route);
        }
    }

    /**
     * The removal goes to every player in the level regardless of distance, and the route is
     * dropped from each player's cache.
     */
    public static void broadcastRemoved(ServerLevel level, UUID routeId) {
        RouteRemovedPayload payload = new RouteRemovedPayload(routeId);
        for (ServerPlayer player : level.players()) {
            ServerPlayNetworking.send(player, payload);
            Map<UUID, SentRoute> sent = SENT_ROUTES.get(player.getUUID());
            if (sent != null) sent.remove(routeId);
        }
    }

    public static void sendStatus(ServerPlayer target, RopeRoute route) {
        ServerPlayNetworking.send(target, status(target, route));
    }

    public static void broadcastStatus(
        ServerLevel level, ServerPlayer activePlayer, RopeRoute route
    ) {
        ActiveRopeStatusPayload payload = status(activePlayer, route);
        // Comparing squared values avoids a square root: 96 × 96 = 9216.
        double distance = syncDistance() * syncDistance();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(activePlayer) <= distance) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Dropping the player's cache makes the next update for each route a full snapshot.
     */
    public static void clearClient(ServerPlayer target) {
        ServerPlayNetworking.send(target, ClearRoutesPayload.INSTANCE);
        SENT_ROUTES.remove(target.getUUID());
    }

    // Sends only the points past the common prefix when the client already knows an older revision.
    private static void sendChangedRoute(ServerPlayer target, RopeRoute route) {
        Map<UUID, SentRoute> playerRoutes = sentRoutes(target);
        SentRoute previous = playerRoutes.get(route.id());
        List<NetworkPoint> current = networkPoints(route);
        // With no cached entry, or a cached revision newer than the route's, a full snapshot is
        // sent.
        if (previous == null || route.revision() < previous.revision()) {
            sendRoute(target, route);
            return;
        }
        // Nothing is sent only when both the revision and every point match; the same revision
        // with different points goes on to a delta.
        if (route.revision() == previous.revision()
            && previous.points().equals(current)) {
            return;
        }
        // Example: 10 cached points and 12 current points with the first 10 equal give common = 10
        // and 2 appended points. If point 4 changed instead, everything from index 4 onward is
        // resent.
        int common = commonPrefix(previous.points(), current);
        List<NetworkPoint> appended = current.subList(common, current.size());
        // A delta that is too large becomes a snapshot, which sendRoute splits into fragments
        // itself.
        if (appended.size() > MAX_POINTS_PER_DELTA) {
            sendRoute(target, route);
            return;
        }
        ServerPlayNetworking.send(target, new RouteDeltaPayload(
            route.id(), previous.revision(), route.revision(), common, appended,
            route.endpoint(), route.active(), route.currentColor(),
            route.investedRolls(), route.totalLength(), route.maxLength()
        ));
        // The cache moves to the new revision only after the delta has been sent.
        playerRoutes.put(route.id(), new SentRoute(route.revision(), current));
    }

    private static ActiveRopeStatusPayload status(
        ServerPlayer activePlayer, RopeRoute route
    ) {
        return new ActiveRopeStatusPayload(
            route.id(), activePlayer.getUUID(), route.active(), route.currentColor(),
            route.investedRolls(), route.totalLength(), route.maxLength()
        );
    }

    private static Map<UUID, SentRoute> sentRoutes(ServerPlayer player) {
        return SENT_ROUTES.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
    }

    /**
     * Point 0 gets the initial color and point i gets segmentColor(i - 1), the color of the
     * segment ending at it. Segments RED, BLUE over p0, p1, p2 give initial, RED, BLUE. The result
     * is an unmodifiable list.
     */
    private static List<NetworkPoint> networkPoints(RopeRoute route) {
        List<RopePoint> points = route.points();
        ArrayList<NetworkPoint> result = new ArrayList<>(points.size());
        for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
            RopePoint point = points.get(pointIndex);
            result.add(new NetworkPoint(
                point.qx(), point.qy(), point.qz(),
                pointIndex == 0
                    ? route.initialColor()
                    : route.segmentColor(pointIndex - 1)
            ));
        }
        return List.copyOf(result);
    }

    /**
     * Counts the leading equal elements, up to the length of the shorter list; record equality
     * includes the color, so a recolored point ends the prefix.
     */
    private static int commonPrefix(List<NetworkPoint> left, List<NetworkPoint> right) {
        int limit = Math.min(left.size(), right.size());
        int index = 0;
        while (index < limit && left.get(index).equals(right.get(index))) index++;
        return index;
    }

    /**
     * Checks the anchor and endpoint at block centers first, then each point in turn, and returns
     * at the first one in range.
     */
    private static boolean isNearRoute(ServerPlayer player, RopeRoute route) {
        double distance = syncDistance() * syncDistance();
        if (player.distanceToSqr(Vec3.atCenterOf(route.anchor())) <= distance
            || player.distanceToSqr(Vec3.atCenterOf(route.endpoint())) <= distance) {
            return true;
        }
        for (RopePoint point : route.points()) {
            if (player.distanceToSqr(point.toVec3()) <= distance) return true;
        }
        return false;
    }

    /**
     * Always returns the fallback constant.
     */
    private static double syncDistance() {
        return SYNC_DISTANCE_FALLBACK;
    }

    /**
     * Configuration task that sends the server's protocol version when started; the receiver in
     * initialize completes it by its TYPE.
     */
    private record ProtocolTask() implements ConfigurationTask {
        private static final ConfigurationTask.Type TYPE =
            new ConfigurationTask.Type("pathrope:protocol");

        @Override
        public void start(Consumer<Packet<?>> sender) {
            sender.accept(ServerConfigurationNetworking.createClientboundPacket(
                new ProtocolPayload(ProtocolPayload.CURRENT)
            ));
        }

        @Override
        public ConfigurationTask.Type type() {
            return TYPE;
        }
    }

    private record SentRoute(long revision, List<NetworkPoint> points) {
        /**
         * The point list is copied so the cached entry is not affected by later changes to the
         * list passed in.
         */
        private SentRoute {
            points = List.copyOf(points);
        }
    }
}
