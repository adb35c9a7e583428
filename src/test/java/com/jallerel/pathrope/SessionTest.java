/*
 * Game-level tests on the shared HostTest setup, which drives a host with text commands. They
 * check config loading and clamping, who may use or break a rope peg, what a joining player is
 * sent, what happens to an active route when its player leaves or changes level, and what survives
 * a restart. layAndKnot lays a red rope from block 0 63 0 to x 6, knots it by sneaking with an
 * empty hand at block 6 63 0, and returns the one route.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.client.ClientRopeCache;
import com.jallerel.pathrope.config.PathRopeCommonConfig;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.network.payload.ActiveRopeStatusPayload;
import com.jallerel.pathrope.network.payload.RouteSnapshotPayload;
import com.jallerel.pathrope.registry.ModBlocks;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.host.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;

/**
 * Jobs 2, 10, 12 and 13: config, the owner rule, joining, leaving, changing level and restarting.
 */
class SessionTest extends HostTest {
    private RopeRoute layAndKnot() throws Exception {
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 6 0.5", "sneak on", "give air", "use 6 63 0", "sneak off");
        return onlyRoute();
    }

    @Test
    void commonConfigIsClampedAndWrittenBackAndAnUnreadableFileKeepsTheValues() throws Exception {
        // 5000 is clamped down to 1024 and 0 up to 1, 7 is within range, and the missing
        // everyoneCanOperate takes its default, true.
        commonConfig("{\"lengthPerSpool\": 5000, \"maxSpoolsPerRoute\": 0, \"maxRoutesPerCreator\": 7}");
        assertEquals(1024, PathRopeCommonConfig.LENGTH_PER_SPOOL.get());
        assertEquals(1, PathRopeCommonConfig.MAX_SPOOLS_PER_ROUTE.get());
        assertEquals(7, PathRopeCommonConfig.MAX_ROUTES_PER_CREATOR.get());
        assertTrue(PathRopeCommonConfig.EVERYONE_CAN_OPERATE.get());
        // The clamped values are written back, so the file no longer holds the bad ones.
        String written = Files.readString(dir.resolve("config/pathrope-common.json"));
        assertTrue(written.contains("\"lengthPerSpool\": 1024") && written.contains("\"maxSpoolsPerRoute\": 1"), written);
        run("give pathrope:red_path_rope 1", "use 0 63 0");
        assertEquals(1024.0D, onlyRoute().maxLength());

        // An empty object resets every value to its default, 128 per spool; the unreadable file
        // that follows keeps those values and is left as written.
        commonConfig("{}");
        commonConfig("not json");
        assertEquals(128, PathRopeCommonConfig.LENGTH_PER_SPOOL.get());
        assertEquals("not json", Files.readString(dir.resolve("config/pathrope-common.json")));
    }

    @Test
    void onlyTheCreatorMayOperateWhenEveryoneCanOperateIsOff() throws Exception {
        commonConfig("{\"everyoneCanOperate\": false}");
        RopeRoute route = layAndKnot();
        ServerPlayer bob = host.join("Bob", true);
        run("as Bob", "give pathrope:blue_path_rope 1");
        assertEquals(InteractionResult.FAIL, host.use(route.endpoint(), Direction.UP));
        run("give air");
        assertEquals(InteractionResult.FAIL, host.use(route.anchor(), Direction.UP));
        assertFalse(host.breakBlock(route.anchor()));
        // Bob is refused at both pegs and again when breaking, with the same message each time:
        // three messages, one distinct.
        assertEquals(List.of("Only the player who laid this rope can do that"), bob.messages.stream().distinct().toList());
        assertEquals(3, bob.messages.size());
        assertTrue(host.server.overworld().getBlockState(route.anchor()).is(ModBlocks.ROPE_PEG.get()));
        assertEquals(1, routes().routes().size());

        commonConfig("{\"everyoneCanOperate\": true}");
        // Once anyone may operate, Bob's empty-handed use of the anchor removes the route.
        assertEquals(InteractionResult.SUCCESS, host.use(route.anchor(), Direction.UP));
        assertTrue(routes().routes().isEmpty());
    }

    @Test
    void changingLevelOrLeavingKnotsTheHeldRouteAndResetsTheClient() throws Exception {
        // Alice walks off still holding the rope, so the route stays active and her client caches
        // it.
        run("give pathrope:red_path_rope 1", "use 0 63 0", "walk 5 0.5");
        RopeRoute route = onlyRoute();
        assertEquals(1, ClientRopeCache.routes().size());

        ServerPlayer bob = host.join("Bob", true);
        // A player who joins meanwhile gets the route's snapshot and a status saying Alice's rope
        // is active.
        assertTrue(bob.connection.connection.received.stream().anyMatch(payload -> payload instanceof RouteSnapshotPayload snapshot
                && snapshot.routeId().equals(route.id())));
        assertTrue(bob.connection.connection.received.stream().anyMatch(payload -> payload instanceof ActiveRopeStatusPayload status
                && status.playerId().equals(alice().getUUID()) && status.active()));

        // Changing level makes the route inactive and clears Alice's cache; coming back sends the
        // route again.
        run("as Alice", "dim minecraft:the_nether");
        assertFalse(route.active());
        assertTrue(ClientRopeCache.routes().isEmpty());
        run("dim minecraft:overworld");
        assertEquals(route.id(), ClientRopeCache.routes().iterator().next().id());

        // Using the endpoint with a new roll resumes the route, and leaving the game ends it the
        // same way changing level does.
        run("give pathrope:blue_path_rope 1", "use " + route.endpoint().getX() + " " + route.endpoint().getY() + " " + route.endpoint().getZ());
        assertTrue(route.active());
        run("leave");
        assertFalse(route.active());
        assertTrue(ClientRopeCache.routes().isEmpty());
    }

    @Test
    void routesComeBackAfterARestartWithTheirPointsRollsAndColours() throws Exception {
        RopeRoute before = layAndKnot();
        // Resumes the knotted route with a blue roll and walks on, so red and blue parts are both
        // saved.
        run("give pathrope:blue_path_rope 1", "use 6 64 0", "walk 6 5");
        List<?> points = before.points();
        host.stop();

        // A new host on the same folder stands for a restart.
        host = new GameHost(dir, line -> { });
        host.join("Alice", true);
        RopeRoute after = onlyRoute();
        assertEquals(before.id(), after.id());
        assertEquals(points, after.points());
        assertEquals(List.of(RopeColor.RED, RopeColor.BLUE), after.rollColors());
        assertEquals(before.segmentColors(), after.segmentColors());
        assertFalse(after.active());
        assertTrue(host.server.overworld().getBlockState(after.endpoint()).is(ModBlocks.ROPE_PEG.get()));
    }
}
