/*
 * Runs /pathrope list, delete and clear through the host and reads back the chat lines each
 * command adds. Routes come either from walking with spools, which sets pegs, or from RopeRoute
 * records put straight into RopeSavedData with no pegs at all. The checks cover output text,
 * operator-only access, the cap on listed routes, deleting across dimensions, and which routes
 * clear treats as orphaned.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Job 14: /pathrope list, delete and clear.
 */
class CommandsTest extends HostTest {
    /**
     * Two random UUIDs and an anchor with no peg placed, so the route counts as orphaned once its
     * chunk is loaded.
     */
    private static RopeRoute route(BlockPos anchor) {
        return new RopeRoute(UUID.randomUUID(), UUID.randomUUID(), anchor, Vec3.atBottomCenterOf(anchor));
    }

    /**
     * subList is a view over the live message list, so callers read it before more messages
     * arrive.
     */
    private List<String> said(String command) throws Exception {
        int before = alice().messages.size();
        run(command);
        return alice().messages.subList(before, alice().messages.size());
    }

    @Test
    void operatorsListDeleteAndClearRoutesLaidByWalking() throws Exception {
        // Lays two knotted routes: one from 0 63 0 to 6 63 0, one from 0 63 3 to 0 63 9.
        run("give pathrope:red_path_rope 2", "use 0 63 0", "walk 6 0.5", "sneak on", "give air", "use 6 63 0", "sneak off",
                "give pathrope:red_path_rope 1", "use 0 63 3", "walk 0.5 9", "sneak on", "give air", "use 0 63 9");
        // Copied so the deletes below don't change it; the test expects list to print routes in
        // this same order.
        List<RopeRoute> laid = List.copyOf(routes().routes());
        List<String> list = said("/pathrope list");
        assertEquals("Path Rope routes in minecraft:overworld: 2", list.getFirst());
        assertTrue(list.get(1).startsWith(laid.get(0).id() + " creator=" + alice().getUUID() + " length="), list.get(1));
        // Both routes are knotted, so each line ends with active=false.
        assertTrue(list.get(1).endsWith("/128 active=false"), list.get(1));
        // A heading plus one line per route.
        assertEquals(3, list.size());

        ServerPlayer bob = host.join("Bob", true);
        // Bob is made an operator so the feedback from Alice's delete also reaches him, in the
        // bracketed form checked below.
        host.server.getPlayerList().ops().add(bob.getUUID());
        run("as Alice");
        assertEquals(List.of("Deleted route " + laid.get(0).id() + " from minecraft:overworld"), said("/pathrope delete " + laid.get(0).id()));
        assertEquals("[Alice: Deleted route " + laid.get(0).id() + " from minecraft:overworld]", bob.messages.getLast());
        // Delete removes the anchor peg and the end peg of the route.
        assertTrue(host.server.overworld().getBlockState(new BlockPos(0, 64, 0)).canBeReplaced());
        assertTrue(host.server.overworld().getBlockState(new BlockPos(6, 64, 0)).canBeReplaced());

        // Removing the second route's anchor peg leaves it orphaned, so clear removes exactly that
        // one.
        run("setblock 0 64 3 minecraft:air");
        assertEquals(List.of("Cleared 1 orphaned routes from minecraft:overworld"), said("/pathrope clear"));
        assertTrue(routes().routes().isEmpty());

        assertEquals(List.of("Invalid route UUID: nope"), said("/pathrope delete nope"));
        UUID unknown = UUID.randomUUID();
        assertEquals(List.of("No route found for " + unknown), said("/pathrope delete " + unknown));
        // A bare /pathrope has no executable node and fails at parse time.
        assertEquals("Unknown or incomplete command, see below for error\npathrope<--[HERE]", said("/pathrope").getFirst());
        assertEquals("Invalid dimension: minecraft:nowhere", said("/pathrope list minecraft:nowhere").getFirst());

        host.server.getPlayerList().ops().remove(bob.getUUID());
        // Once Bob is no longer an operator the command is unknown to him, not merely refused.
        run("as Bob", "/pathrope list");
        assertTrue(bob.messages.getLast().startsWith("Unknown or incomplete command"), bob.messages.getLast());
    }

    @Test
    void listShowsTwentyRoutesAndCountsTheRest() throws Exception {
        // 23 peg-less routes at x 0 to 22.
        for (int i = 0; i < 23; i++) {
            routes().put(route(new BlockPos(i, 64, 40)));
        }
        List<String> list = said("/pathrope list minecraft:overworld");
        assertEquals("Path Rope routes in minecraft:overworld: 23", list.getFirst());
        // The heading, 20 route lines and the "... 3 more" line make 22.
        assertEquals(22, list.size());
        assertEquals("... 3 more", list.getLast());
    }

    @Test
    void deleteFindsTheRouteInAnotherLevel() throws Exception {
        // Stored in the Nether only; delete without a dimension still finds it there.
        RopeRoute nether = route(new BlockPos(3, 64, 3));
        RopeSavedData.get(host.server.getLevel(Level.NETHER)).put(nether);
        assertEquals("Path Rope routes in minecraft:the_nether: 1", said("/pathrope list minecraft:the_nether").getFirst());
        assertEquals(List.of("Deleted route " + nether.id() + " from minecraft:the_nether"), said("/pathrope delete " + nether.id()));
        assertTrue(RopeSavedData.get(host.server.getLevel(Level.NETHER)).routes().isEmpty());
    }

    @Test
    void clearLeavesRoutesWhoseAnchorIsNotLoaded() throws Exception {
        RopeRoute near = route(new BlockPos(20, 64, 20));
        // Far from the loaded area, so clear keeps it while the loaded peg-less route goes.
        RopeRoute far = route(new BlockPos(500, 64, 0));
        routes().put(near);
        routes().put(far);
        assertEquals(List.of("Cleared 1 orphaned routes from minecraft:overworld"), said("/pathrope clear minecraft:overworld"));
        assertFalse(routes().route(near.id()).isPresent());
        assertTrue(routes().route(far.id()).isPresent());
    }
}
