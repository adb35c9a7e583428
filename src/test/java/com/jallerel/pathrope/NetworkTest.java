/*
 * Checks the networking of routes. The configuration handshake turns away clients without the mod
 * or with another protocol number, and server routes reach ClientRopeCache as snapshot, delta,
 * status and removed payloads. Long routes are split into snapshot fragments, and the stream
 * codecs reject out-of-range counts. Some tests go through the game host; others feed the cache's
 * accept methods directly after clear(), since the cache is static and shared across tests.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.client.ClientRopeCache;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.network.NetworkPoint;
import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.ProtocolPayload;
import com.jallerel.pathrope.network.payload.RouteDeltaPayload;
import com.jallerel.pathrope.network.payload.RouteRemovedPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Jobs 15 and 16: the configuration handshake, and routes reaching the client as bytes.
 */
class NetworkTest extends HostTest {
    private static final UUID ROUTE = UUID.randomUUID();

    /**
     * Every field is fixed except revision, fragment index, fragment count, total point count and
     * the points.
     */
    private static RouteSnapshotPayload snapshot(long revision, int index, int count, int total, List<NetworkPoint> points) {
        return new RouteSnapshotPayload(ROUTE, ROUTE, BlockPos.ZERO, BlockPos.ZERO, true, RopeColor.RED, RopeColor.RED, 1, 1.0D, 128.0D,
                revision, 0L, index, count, total, points);
    }

    /**
     * x counts sixteenths of a block: the check below turns x 1 into 1/16.
     */
    private static List<NetworkPoint> points(int count, int x) {
        return Collections.nCopies(count, new NetworkPoint(x, 0, 0, RopeColor.BLUE));
    }

    /**
     * Drops sends and records each disconnect reason in order.
     */
    private static PacketSender recording(List<String> disconnects) {
        return new PacketSender() {
            @Override
            public void sendPacket(CustomPacketPayload payload) {
            }

            @Override
            public void disconnect(Component reason) {
                disconnects.add(reason.getString());
            }
        };
    }

    @Test
    void aClientWithoutTheModOrAnotherProtocolIsTurnedAway() throws Exception {
        // A client without the mod gets no player and is disconnected with the reason logged
        // below.
        assertNull(host.join("Bob", false));
        assertTrue(host.log.contains("Bob was disconnected: Path Rope 1.1.0 is required on the client"), host.log.toString());
        assertNull(host.player("Bob"));
        assertTrue(host.configure(new Connection("Carol", true, false, line -> { })));

        List<String> disconnects = new ArrayList<>();
        Connection connection = new Connection("Dave", true, false, line -> { });
        // The server, on protocol 2, receives 3 from the client.
        ServerConfigurationNetworking.receive(new ProtocolPayload(3),
                new ServerConfigurationNetworking.Context(new ServerConfigurationPacketListenerImpl(connection), recording(disconnects)));
        ClientConfigurationNetworking.setSender(recording(disconnects));
        // The client, on protocol 2, receives 1 from the server.
        ClientConfigurationNetworking.receive(new ProtocolPayload(1));
        // Each side names its own protocol first.
        assertEquals(List.of("Path Rope network protocol mismatch (server 2, client 3)",
                "Path Rope network protocol mismatch (client 2, server 1)"), disconnects);
    }

    @Test
    void theClientCacheFollowsTheServersRoutes() throws Exception {
        // Several legs give the held route turns, so more than one point is synced.
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 5 0.5", "walk 5 4", "walk 3 4");
        RopeRoute route = onlyRoute();
        ClientRopeCache.ClientRoute mirror = ClientRopeCache.routes().iterator().next();
        // Points must survive the trip exactly, equal after converting the server's points to
        // Vec3.
        assertEquals(route.points().stream().map(point -> point.toVec3()).toList(), mirror.points());
        assertEquals(route.revision(), mirror.revision());
        assertEquals(alice().getUUID(), mirror.activePlayer());
        // Every payload sent to Alice, in order, so the kinds used to sync the held route can be
        // checked.
        List<CustomPacketPayload> received = alice().connection.connection.received;
        assertTrue(received.stream().anyMatch(RouteDeltaPayload.class::isInstance));
        assertTrue(received.stream().anyMatch(ActiveRopeStatusPayload.class::isInstance));

        // An empty-handed use of the anchor peg recovers the route, so the server removes it from
        // the client.
        run("give air", "use 0 64 0");
        assertTrue(received.getLast() instanceof RouteRemovedPayload);
        assertTrue(ClientRopeCache.routes().isEmpty());
    }

    @Test
    void longRoutesAreSentInFragments() throws Exception {
        // Built directly, with no peg.
        BlockPos anchor = new BlockPos(0, 64, 2);
        RopeRoute route = new RopeRoute(UUID.randomUUID(), UUID.randomUUID(), anchor, Vec3.atBottomCenterOf(anchor));
        // Adds rolls until addRoll returns false; the zigzag below is about 502 blocks, more than
        // a single default spool of 128.
        while (route.addRoll()) {
            continue;
        }
        List<Vec3> zigzag = new ArrayList<>();
        // z alternates between 2.5 and 3.0, so no two segments run straight and nothing is merged;
        // with the first point that makes 1000 points.
        for (int i = 1; i < 1000; i++) {
            zigzag.add(new Vec3(0.5D + i * 0.05D, 64.0D, 2.5D + (i % 2) * 0.5D));
        }
        // The check passes every segment, so world blocks play no part.
        assertEquals(RopeRoute.AppendResult.APPENDED, route.appendDetour(zigzag, (from, to) -> true));
        routes().put(route);
        // Twenty ticks give the server time to send the new route.
        run("tick 20");
        List<RouteSnapshotPayload> fragments = alice().connection.connection.received.stream()
                .filter(payload -> payload instanceof RouteSnapshotPayload snapshot && snapshot.routeId().equals(route.id()))
                .map(RouteSnapshotPayload.class::cast).toList();
        // 1000 points split into a full fragment of 768 and the remaining 232.
        assertEquals(List.of(768, 232), fragments.stream().map(fragment -> fragment.points().size()).toList());
        ClientRopeCache.ClientRoute mirror = ClientRopeCache.routes().stream().filter(r -> r.id().equals(route.id())).findFirst().orElseThrow();
        assertEquals(1000, mirror.points().size());
        assertEquals(route.points().getLast().toVec3(), mirror.points().getLast());
    }

    @Test
    void payloadsWithCountsOutOfBoundsFailToDecode() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // Fragment index 2 is not below the fragment count 2.
        RouteSnapshotPayload.STREAM_CODEC.encode(buffer, snapshot(1, 2, 2, 0, List.of()));
        assertThrows(IllegalArgumentException.class, () -> RouteSnapshotPayload.STREAM_CODEC.decode(buffer));

        RegistryFriendlyByteBuf tooMany = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // 769 points is one more than the largest fragment seen above.
        RouteSnapshotPayload.STREAM_CODEC.encode(tooMany, snapshot(1, 0, 2, 2000, points(769, 0)));
        assertThrows(IllegalArgumentException.class, () -> RouteSnapshotPayload.STREAM_CODEC.decode(tooMany));

        RegistryFriendlyByteBuf delta = new RegistryFriendlyByteBuf(Unpooled.buffer());
        RouteDeltaPayload.STREAM_CODEC.encode(delta, new RouteDeltaPayload(ROUTE, 1, 2, 49_000, points(153, 0), BlockPos.ZERO, true,
                RopeColor.RED, 1, 1.0D, 128.0D));
        assertThrows(IllegalArgumentException.class, () -> RouteDeltaPayload.STREAM_CODEC.decode(delta));
    }

    @Test
    void snapshotsAssembleFromFragmentsInAnyOrder() {
        ClientRopeCache.clear();
        // Fragment 1 of 2 arrives first, so nothing is shown yet.
        ClientRopeCache.acceptSnapshot(snapshot(5, 1, 2, 3, points(1, 2)));
        // A second copy of fragment 1 is ignored; the first copy, x 2, is the one kept.
        ClientRopeCache.acceptSnapshot(snapshot(5, 1, 2, 3, points(1, 9)));
        assertTrue(ClientRopeCache.routes().isEmpty());
        ClientRopeCache.acceptSnapshot(snapshot(5, 0, 2, 3, points(2, 1)));
        // Fragment 0 gives two points at 1/16 and fragment 1 one at 2/16, put in index order.
        assertEquals(List.of(new Vec3(1 / 16.0D, 0, 0), new Vec3(1 / 16.0D, 0, 0), new Vec3(2 / 16.0D, 0, 0)),
                ClientRopeCache.routes().iterator().next().points());

        // A fragment of another revision starts the assembly again.
        ClientRopeCache.acceptSnapshot(snapshot(6, 0, 2, 3, points(2, 4)));
        // A fragment of revision 7 drops the unfinished revision 6, and the shown route stays at
        // revision 5 until 7 is whole.
        ClientRopeCache.acceptSnapshot(snapshot(7, 1, 2, 3, points(1, 4)));
        assertEquals(5, ClientRopeCache.routes().iterator().next().revision());
        ClientRopeCache.acceptSnapshot(snapshot(7, 0, 2, 3, points(2, 4)));
        assertEquals(7, ClientRopeCache.routes().iterator().next().revision());
    }

    @Test
    void aDeltaOnAnotherRevisionDropsTheRouteAndStatusMayComeFirst() {
        ClientRopeCache.clear();
        UUID holder = UUID.randomUUID();
        // Status arrives before any snapshot; the cache holds it and applies it once the route
        // exists.
        ClientRopeCache.acceptStatus(new ActiveRopeStatusPayload(ROUTE, holder, true, RopeColor.LIME, 2, 3.0D, 256.0D));
        ClientRopeCache.acceptSnapshot(snapshot(3, 0, 1, 2, points(2, 1)));
        assertEquals(holder, ClientRopeCache.routes().iterator().next().activePlayer());
        assertEquals(RopeColor.LIME, ClientRopeCache.activeColor(holder));

        // The cache is at revision 3; this delta takes it to 4 and the two points become three.
        ClientRopeCache.acceptDelta(new RouteDeltaPayload(ROUTE, 3, 4, 1, points(2, 5), BlockPos.ZERO, true, RopeColor.LIME, 2, 4.0D, 256.0D));
        assertEquals(3, ClientRopeCache.routes().iterator().next().points().size());
        // The cache is now at revision 4, but this delta again names 3, so the route is dropped
        // rather than patched.
        ClientRopeCache.acceptDelta(new RouteDeltaPayload(ROUTE, 3, 5, 1, points(1, 6), BlockPos.ZERO, true, RopeColor.LIME, 2, 5.0D, 256.0D));
        assertTrue(ClientRopeCache.routes().isEmpty());
    }
}
