/*
 * Client-side store of rope routes, fed by server payloads. A snapshot arrives in fragments that
 * are buffered per route until every index is present, then built into a ClientRoute. Deltas trim
 * and extend that route's points only when their base revision matches the cached one. Status
 * messages mark which player is active on a route and are parked until the route exists. All state
 * lives in unsynchronised HashMaps, so calls are expected on a single thread.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.network.NetworkPoint;
import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.RouteDeltaPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClientRopeCache {
    /**
     * Upper bound on fragments per snapshot; a larger count is rejected before any fragment array
     * is allocated.
     */
    private static final int MAX_SNAPSHOT_FRAGMENTS = 64;
    /**
     * Cap on points per route (49,152), checked against a snapshot's declared total and against
     * kept plus appended points in a delta.
     */
    private static final int MAX_ROUTE_POINTS = 48 * 1024;
    /**
     * Completed routes keyed by route id; only these are seen by routes() and the active-player
     * queries.
     */
    private static final Map<UUID, ClientRoute> ROUTES = new HashMap<>();
    /**
     * Partially received snapshots keyed by route id; an entry goes when its route is built,
     * removed or cleared, or when a delta for that id fails validation.
     */
    private static final Map<UUID, SnapshotAssembly> ASSEMBLIES = new HashMap<>();
    /**
     * Latest status per route that is not cached yet, so that a snapshot completing later can
     * apply it. Once applied to a cached route it is dropped.
     */
    private static final Map<UUID, ActiveRopeStatusPayload> PENDING_STATUS = new HashMap<>();

    private ClientRopeCache() {
    }

    /**
     * Returns an immutable copy, so later cache changes do not affect a caller's iteration.
     */
    public static Collection<ClientRoute> routes() {
        return List.copyOf(ROUTES.values());
    }

    /**
     * Linear scan over all cached routes; true if any active route names this player.
     */
    public static boolean hasActiveRoute(final UUID playerId) {
        return ROUTES.values().stream().anyMatch(route -> route.active() && playerId.equals(route.activePlayer()));
    }

    /**
     * Colour of the first active route whose active player matches, or null; if several match,
     * HashMap iteration order decides which one wins.
     */
    @Nullable
    public static RopeColor activeColor(final UUID playerId) {
        return ROUTES.values().stream()
            .filter(ClientRoute::active)
            .filter(route -> playerId.equals(route.activePlayer()))
            .map(ClientRoute::currentColor)
            .findFirst()
            .orElse(null);
    }

    public static void acceptSnapshot(final RouteSnapshotPayload payload) {
        // A malformed header is dropped without touching any existing assembly; for example,
        // fragmentCount 3 with fragmentIndex 3 fails, as does a total above the point cap.
        if (payload.fragmentCount() <= 0
            || payload.fragmentCount() > MAX_SNAPSHOT_FRAGMENTS
            || payload.fragmentIndex() < 0
            || payload.fragmentIndex() >= payload.fragmentCount()
            || payload.totalPointCount() < 0
            || payload.totalPointCount() > MAX_ROUTE_POINTS) {
            return;
        }
        SnapshotAssembly assembly = ASSEMBLIES.get(payload.routeId());
        // A fragment whose revision, fragment count, point total or colours differ from the
        // buffered header starts a fresh assembly, discarding fragments of the older snapshot.
        if (assembly == null || !assembly.matches(payload)) {
            assembly = new SnapshotAssembly(payload);
            ASSEMBLIES.put(payload.routeId(), assembly);
        }
        // Repeated indices are ignored, so with fragmentCount 3 the route is built only after
        // indices 0, 1 and 2 have each arrived once.
        assembly.accept(payload);
        if (!assembly.complete()) {
            return;
        }

        final ClientRoute route = assembly.build();
        ASSEMBLIES.remove(payload.routeId());
        // Status can arrive before the last fragment, so the stored status is applied to the
        // freshly built route, once.
        final ActiveRopeStatusPayload status = PENDING_STATUS.remove(route.id());
        if (status != null) {
            route.setActivePlayer(status.active() ? status.playerId() : null);
            route.updateStatus(status.active(), status.currentColor(), status.investedRolls(), status.totalLength(), status.maxLength());
        }
        // Replaces any older route with this id wholesale, resetting the revision that later
        // deltas are checked against.
        ROUTES.put(route.id(), route);
        // Drops the renderer's projection for this id, so none computed from the previous points
        // is kept.
        RopeWorldRenderer.removeProjection(route.id());
    }

    public static void acceptDelta(final RouteDeltaPayload payload) {
        final ClientRoute route = ROUTES.get(payload.routeId());
        // On any mismatch the route and its assembly are dropped rather than patched, leaving the
        // route absent until a new snapshot arrives. This covers an unknown route, a stale base
        // revision, a kept count outside 0 to the cached size, or a result above the cap. For
        // example, with 10 cached points, keptPointCount 12 fails.
        if (route == null
            || route.revision() != payload.baseRevision()
            || payload.keptPointCount() < 0
            || payload.keptPointCount() > route.points().size()
            || payload.appendedPoints().size() > MAX_ROUTE_POINTS - payload.keptPointCount()) {
            ROUTES.remove(payload.routeId());
            ASSEMBLIES.remove(payload.routeId());
            return;
        }
        route.applyDelta(payload);
    }

    /**
     * Status is stored for routes that are not cached yet.
     */
    public static void acceptStatus(final ActiveRopeStatusPayload payload) {
        // An active status first detaches this player from every cached route, so afterwards the
        // player is the active player of the named cached route at most.
        if (payload.active()) {
            for (final ClientRoute route : ROUTES.values()) {
                if (payload.playerId().equals(route.activePlayer())) {
                    route.setActivePlayer(null);
                }
            }
        }
        final ClientRoute route = ROUTES.get(payload.routeId());
        if (route != null) {
            route.setActivePlayer(payload.active() ? payload.playerId() : null);
            route.updateStatus(payload.active(), payload.currentColor(), payload.investedRolls(), payload.totalLength(), payload.maxLength());
        } else {
            // Only the newest pending status per route is kept; acceptSnapshot applies it once
            // when that route's snapshot completes.
            PENDING_STATUS.put(payload.routeId(), payload);
        }
    }

    /**
     * Also discards a parked status, so a later snapshot for this id starts without a stale active
     * player.
     */
    public static void remove(final UUID routeId) {
        ROUTES.remove(routeId);
        ASSEMBLIES.remove(routeId);
        PENDING_STATUS.remove(routeId);
        RopeWorldRenderer.removeProjection(routeId);
    }

    /**
     * Full reset, run on disconnect and on a clear payload; it also ends the waist-anchor frame so
     * no recorded anchors remain.
     */
    public static void clear() {
        ROUTES.clear();
        ASSEMBLIES.clear();
        PENDING_STATUS.clear();
        RopeWorldRenderer.clearProjectionCache();
        ClientWaistAnchorCache.endWorldFrame();
    }

    /**
     * Client copy of one route. Points and incoming colours are parallel lists, where index i of
     * each describes the same point. points() returns the live list, so callers see later delta
     * changes.
     */
    public static final class ClientRoute {
        private final UUID id;
        private final UUID creator;
        private final BlockPos anchor;
        private final long anchorChunk;
        private final List<Vec3> points;
        private final List<RopeColor> incomingColors;
        private BlockPos endpoint;
        private boolean active;
        private final RopeColor initialColor;
        private RopeColor currentColor;
        private int investedRolls;
        private double totalLength;
        private double maxLength;
        private long revision;
        /**
         * Player currently attached to this route, or null; reset to null whenever the route
         * becomes inactive.
         */
        @Nullable
        private UUID activePlayer;

        private ClientRoute(
            final UUID id,
            final UUID creator,
            final BlockPos anchor,
            final BlockPos endpoint,
            final boolean active,
            final RopeColor initialColor,
            final RopeColor currentColor,
            final int investedRolls,
            final double totalLength,
            final double maxLength,
            final long revision,
            final long anchorChunk,
            final List<NetworkPoint> points
        ) {
            this.id = id;
            this.creator = creator;
            this.anchor = anchor.immutable();
            this.endpoint = endpoint.immutable();
            this.active = active;
            this.initialColor = initialColor;
            this.currentColor = currentColor;
            this.investedRolls = investedRolls;
            this.totalLength = totalLength;
            this.maxLength = maxLength;
            this.revision = revision;
            this.anchorChunk = anchorChunk;
            // Each network point is split into its position and its incoming colour, keeping both
            // lists the same length.
            this.points = new ArrayList<>(points.size());
            this.incomingColors = new ArrayList<>(points.size());
            for (final NetworkPoint point : points) {
                this.points.add(point.toVec3());
                this.incomingColors.add(point.incomingColor());
            }
        }

        private void applyDelta(final RouteDeltaPayload payload) {
            // Cuts both lists to the first keptPointCount entries and then appends the new points;
            // for example, 10 points with 7 kept and 2 appended gives 9.
            this.points.subList(payload.keptPointCount(), this.points.size()).clear();
            this.incomingColors.subList(payload.keptPointCount(), this.incomingColors.size()).clear();
            for (final NetworkPoint point : payload.appendedPoints()) {
                this.points.add(point.toVec3());
                this.incomingColors.add(point.incomingColor());
            }
            this.endpoint = payload.endpoint().immutable();
            this.active = payload.active();
            this.currentColor = payload.currentColor();
            this.investedRolls = payload.investedRolls();
            this.totalLength = payload.totalLength();
            this.maxLength = payload.maxLength();
            // The next delta must name this revision as its base, or acceptDelta drops the route.
            this.revision = payload.revision();
            // An inactive route keeps no active player; an active delta leaves the current one
            // unchanged.
            if (!this.active) {
                this.activePlayer = null;
            }
        }

        private void updateStatus(
            final boolean active,
            final RopeColor currentColor,
            final int investedRolls,
            final double totalLength,
            final double maxLength
        ) {
            this.active = active;
            this.currentColor = currentColor;
            this.investedRolls = investedRolls;
            this.totalLength = totalLength;
            this.maxLength = maxLength;
            if (!active) {
                this.activePlayer = null;
            }
        }

        public UUID id() {
            return this.id;
        }

        public UUID creator() {
            return this.creator;
        }

        public BlockPos anchor() {
            return this.anchor;
        }

        public BlockPos endpoint() {
            return this.endpoint;
        }

        public boolean active() {
            return this.active;
        }

        public RopeColor initialColor() {
            return this.initialColor;
        }

        public RopeColor currentColor() {
            return this.currentColor;
        }

        /**
         * Edge i reads the incoming colour stored at point i+1; for example, edge 0 uses entry 1.
         * An index with no such entry, such as edgeIndex equal to size-1, falls back to
         * currentColor.
         */
        public RopeColor segmentColor(final int edgeIndex) {
            final int incomingIndex = edgeIndex + 1;
            return incomingIndex >= 0 && incomingIndex < this.incomingColors.size()
                ? this.incomingColors.get(incomingIndex)
                : this.currentColor;
        }

        public int investedRolls() {
            return this.investedRolls;
        }

        public double totalLength() {
            return this.totalLength;
        }

        public double maxLength() {
            return this.maxLength;
        }

        /**
         * Clamped at zero; for example, max 20 and total 23 gives 0 rather than -3.
         */
        public double remainingLength() {
            return Math.max(0.0D, this.maxLength - this.totalLength);
        }

        public long revision() {
            return this.revision;
        }

        public long anchorChunk() {
            return this.anchorChunk;
        }

        public List<Vec3> points() {
            return this.points;
        }

        @Nullable
        public UUID activePlayer() {
            return this.activePlayer;
        }

        private void setActivePlayer(@Nullable final UUID playerId) {
            this.activePlayer = playerId;
        }
    }

    /**
     * Buffers the fragments of one snapshot; the fragment that opened the assembly serves as the
     * header for all route metadata.
     */
    private static final class SnapshotAssembly {
        private final RouteSnapshotPayload header;
        private final List<NetworkPoint>[] fragments;
        private int received;

        @SuppressWarnings("unchecked")
        private SnapshotAssembly(final RouteSnapshotPayload header) {
            this.header = header;
            // One slot per fragment index; null means that index has not arrived yet.
            this.fragments = new List[header.fragmentCount()];
        }

        private boolean matches(final RouteSnapshotPayload payload) {
            // Only revision, counts and colours are compared; endpoint, lengths and other header
            // fields come from whichever fragment opened the assembly.
            return this.header.revision() == payload.revision()
                && this.header.fragmentCount() == payload.fragmentCount()
                && this.header.totalPointCount() == payload.totalPointCount()
                && this.header.initialColor() == payload.initialColor()
                && this.header.currentColor() == payload.currentColor();
        }

        private void accept(final RouteSnapshotPayload payload) {
            if (this.fragments[payload.fragmentIndex()] == null) {
                this.fragments[payload.fragmentIndex()] = payload.points();
                this.received++;
            }
        }

        private boolean complete() {
            return this.received == this.fragments.length;
        }

        private ClientRoute build() {
            // Concatenates fragments in index order and cuts off points beyond the declared total,
            // so 100 declared and 105 received keeps the first 100. A shortfall is kept as
            // received.
            List<NetworkPoint> points = new ArrayList<>(this.header.totalPointCount());
            for (final List<NetworkPoint> fragment : this.fragments) {
                points.addAll(fragment);
            }
            if (points.size() > this.header.totalPointCount()) {
                points = new ArrayList<>(points.subList(0, this.header.totalPointCount()));
            }
            return new ClientRoute(
                this.header.routeId(),
                this.header.creator(),
                this.header.anchor(),
                this.header.endpoint(),
                this.header.active(),
                this.header.initialColor(),
                this.header.currentColor(),
                this.header.investedRolls(),
                this.header.totalLength(),
                this.header.maxLength(),
                this.header.revision(),
                this.header.anchorChunk(),
                points
            );
        }
    }
}
