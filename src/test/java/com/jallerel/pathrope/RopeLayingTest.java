/*
 * Plays red routes through the host from start to knot, extension, recovery and breaking, checking
 * pegs, the held-route attachment, saved points, chat messages and spool counts. Each start uses
 * the top face of 0 63 0, so the peg stands at 0 64 0 as the anchor. Settings changed with
 * commonConfig apply from the next action and HostTest resets them.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.attachment.ActiveRopeAttachments;
import com.jallerel.pathrope.content.block.RopePegBlock;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopePoint;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Jobs 3 to 9 and 11: starting, laying, knotting, extending, recovering and breaking a route.
 */
class RopeLayingTest extends HostTest {
    private ItemStack hand() {
        return alice().getInventory().getSelectedItem();
    }

    /**
     * Two spools, so one is left after the start uses one; fails unless exactly one route exists.
     */
    private RopeRoute startRedRoute() throws Exception {
        run("give pathrope:red_path_rope 2");
        assertEquals(InteractionResult.SUCCESS, host.use(pos(0, 63, 0), Direction.UP));
        return onlyRoute();
    }

    @Test
    void startingPlacesAColouredPegAndHoldsTheRoute() throws Exception {
        RopeRoute route = startRedRoute();
        BlockState peg = host.server.overworld().getBlockState(pos(0, 64, 0));
        assertTrue(peg.is(ModBlocks.ROPE_PEG.get()));
        assertEquals(RopeColor.RED, peg.getValue(RopePegBlock.COLOR));
        assertEquals(1, hand().getCount());
        assertEquals(route.id(), ActiveRopeAttachments.get(alice()).orElseThrow());
        assertEquals(pos(0, 64, 0), route.anchor());
    }

    @Test
    void startIsRefusedOnBadFacesAndWhileARouteIsHeld() throws Exception {
        // A slab at 3 64 0 and stone at 4 64 0 set up the refusals below.
        run("give pathrope:red_path_rope 4", "setblock 3 64 0 minecraft:stone_slab", "setblock 4 64 0 minecraft:stone");
        // A side face is refused.
        assertEquals(InteractionResult.FAIL, host.use(pos(0, 63, 0), Direction.EAST));
        // The slab's top is not sturdy enough.
        assertEquals(InteractionResult.FAIL, host.use(pos(3, 64, 0), Direction.UP));
        // Stone sits above 4 63 0, leaving no room for a peg.
        assertEquals(InteractionResult.FAIL, host.use(pos(4, 63, 0), Direction.UP));
        assertTrue(routes().routes().isEmpty());
        // Refused starts use no spool.
        assertEquals(4, hand().getCount());

        assertEquals(InteractionResult.SUCCESS, host.use(pos(0, 63, 0), Direction.UP));
        // A second start while holding a route is refused.
        assertEquals(InteractionResult.FAIL, host.use(pos(6, 63, 0), Direction.UP));
        assertEquals("You are already holding a rope", alice().messages.getLast());
        // Knots the route at 1 64 0, so 0 64 0 becomes the anchor of a knotted route.
        run("sneak on", "give air", "use 1 63 0", "sneak off", "give pathrope:red_path_rope 2");
        // The top of a peg that ends no knotted route is no anchor.
        assertEquals(InteractionResult.FAIL, host.use(pos(0, 64, 0), Direction.UP));
        assertEquals("A peg needs a sturdy top with room above it", alice().messages.getLast());

        // The one existing route already reaches a cap of 1.
        commonConfig("{\"maxRoutesPerCreator\": 1}");
        assertEquals(InteractionResult.FAIL, host.use(pos(6, 63, 0), Direction.UP));
        assertEquals("You have laid too many ropes", alice().messages.getLast());
    }

    @Test
    void walkingLaysRopeOnTheGroundAndWalkingBackShortensIt() throws Exception {
        startRedRoute();
        // A slab on the path and water at the end test both heights the rope takes.
        run("setblock 4 64 0 minecraft:stone_slab", "setblock 12 64 0 minecraft:water", "walk 12.5 0.5");
        RopeRoute route = onlyRoute();
        assertEquals(12.5D, route.lastPoint().x, 0.45D);
        assertTrue(route.totalLength() > 11.0D);
        // Straight runs are merged, so far fewer points than samples.
        assertTrue(route.points().size() < 12, route.points().toString());
        List<Double> heights = route.points().stream().map(point -> point.toVec3().y).toList();
        // The expected slab height goes through the same RopePoint rounding instead of being
        // written out.
        assertTrue(heights.contains(RopePoint.of(new Vec3(0, 64.555D, 0)).toVec3().y), heights.toString());
        // In water the rope follows the body: 64.15 quantizes to 64.125.
        assertEquals(64.125D, route.lastPoint().y);

        double laid = route.totalLength();
        run("walk 9.5 0.5");
        // Walking back three blocks removes more than two blocks of rope.
        assertTrue(route.totalLength() < laid - 2.0D);
        assertEquals(9.5D, route.lastPoint().x, 0.45D);
    }

    @Test
    void aWallIsPassedByADetourOrBlocksTheRope() throws Exception {
        startRedRoute();
        // Stone at 8 64 0 stands between the player at z 1.5 and the teleport target.
        run("setblock 8 64 0 minecraft:stone", "walk 6 1.5", "tp 10 64 0.5");
        RopeRoute route = onlyRoute();
        assertTrue(route.active());
        assertEquals(new Vec3(10, 64.0625D, 0.5D), route.lastPoint());
        // The detour turns at the corner beyond the wall instead of cutting through it.
        Vec3 corner = route.points().get(route.points().size() - 2).toVec3();
        // The corner is exactly on x 10, beside the wall rather than through it.
        assertEquals(10.0D, corner.x, 1.0E-9D);
        assertTrue(corner.z >= 1.0D, corner.toString());

        for (int z = -3; z <= 3; z++) {
            // A wall seven blocks wide, from z -3 to 3, at x 14.
            run("setblock 14 64 " + z + " minecraft:stone");
        }
        run("walk 12 0.5", "tp 16 64 0.5");
        assertTrue(route.active());
        // With no way around the wall the route stays held but ends short of it.
        assertTrue(route.lastPoint().x < 14.0D, route.lastPoint().toString());
    }

    @Test
    void sneakingWithAnEmptyHandKnotsOnNearbyGround() throws Exception {
        startRedRoute();
        run("walk 12 0.5", "sneak on", "give air");
        // Ground 18 blocks from the player at x 12 is too far to knot on.
        assertEquals(InteractionResult.PASS, host.use(pos(30, 63, 0), Direction.UP));
        assertTrue(onlyRoute().active());
        // Ground next to the player is accepted and gets the end peg.
        run("use 13 63 0");
        RopeRoute route = onlyRoute();
        assertFalse(route.active());
        assertEquals(pos(13, 64, 0), route.endpoint());
        assertTrue(host.server.overworld().getBlockState(pos(13, 64, 0)).is(ModBlocks.ROPE_PEG.get()));
        assertTrue(ActiveRopeAttachments.get(alice()).isEmpty());
        assertEquals("Rope knotted", alice().messages.getLast());
    }

    @Test
    void aTeleportOrRunningOutOfRopeKnotsByItself() throws Exception {
        startRedRoute();
        // A jump of 195 blocks knots the route where it was.
        run("walk 5 0.5", "tp 200 64 0.5");
        RopeRoute route = onlyRoute();
        assertFalse(route.active());
        assertEquals(BlockPos.containing(route.lastPoint()), route.endpoint());
        assertEquals("You moved too far at once, so the rope was knotted", alice().messages.getLast());

        // The anchor peg must go before 0 63 0 can be used to start again.
        run("tp 0.5 64 0.5", "/pathrope delete " + route.id());
        // A 16-block spool runs out well before the 30-block walk ends.
        commonConfig("{\"lengthPerSpool\": 16}");
        startRedRoute();
        run("walk 30 0.5");
        assertFalse(onlyRoute().active());
        assertTrue(onlyRoute().totalLength() <= 16.0D);
        assertTrue(alice().messages.contains("The rope ran out and was knotted"));
    }

    @Test
    void anotherSpoolOnTheEndPegExtendsTheRouteInItsColour() throws Exception {
        // Two spools per route let the blue spool extend the red route once.
        commonConfig("{\"maxSpoolsPerRoute\": 2}");
        startRedRoute();
        run("walk 8 0.5", "sneak on", "give air", "use 8 63 0", "sneak off", "give pathrope:blue_path_rope 2");
        assertEquals(InteractionResult.SUCCESS, host.use(pos(8, 64, 0), Direction.UP));
        RopeRoute route = onlyRoute();
        assertTrue(route.active());
        // The end peg is lifted, since the route now goes on from it.
        assertTrue(host.server.overworld().getBlockState(pos(8, 64, 0)).canBeReplaced());
        assertEquals(List.of(RopeColor.RED, RopeColor.BLUE), route.rollColors());
        run("walk 8 4");
        assertEquals(RopeColor.BLUE, route.segmentColors().getLast());
        // Old segments keep red, new ones take blue.
        assertEquals(RopeColor.RED, route.segmentColors().getFirst());

        run("sneak on", "give air", "use 8 63 5", "sneak off", "give pathrope:blue_path_rope 1");
        // A third spool is refused at the new end, over the cap of 2.
        assertEquals(InteractionResult.FAIL, host.use(route.endpoint(), Direction.UP));
        assertEquals("This rope can't take any more spools", alice().messages.getLast());
    }

    @Test
    void theAnchorPegRecoversTheRouteWithItsSpoolsByColour() throws Exception {
        startRedRoute();
        // Red from 0 to 6, blue on to 9, knotted at 9, so recovery gives back one spool of each
        // colour.
        run("walk 6 0.5", "sneak on", "give air", "use 6 63 0", "sneak off", "give pathrope:blue_path_rope 1", "use 6 64 0",
                "walk 9 0.5", "sneak on", "give air", "use 9 63 0", "sneak off");
        // With slot 0, the empty hand, free, and slot 1 set to 15 red, only one red spool and the
        // hand have room.
        fillInventory(1);
        alice().getInventory().items.set(1, new ItemStack(ModItems.item(RopeColor.RED).get(), 15));

        assertEquals(InteractionResult.SUCCESS, host.use(pos(0, 64, 0), Direction.UP));
        assertTrue(routes().routes().isEmpty());
        assertEquals("Rope recovered", alice().messages.getLast());
        assertTrue(host.server.overworld().getBlockState(pos(0, 64, 0)).canBeReplaced());
        assertTrue(host.server.overworld().getBlockState(pos(9, 64, 0)).canBeReplaced());
        // Red tops up the stack of 15, blue takes the empty hand; nothing is dropped.
        assertEquals(16, alice().getInventory().items.get(1).getCount());
        assertEquals(ModItems.item(RopeColor.BLUE).get(), hand().getItem());
        // Nothing was dropped, so no entities exist.
        assertTrue(host.server.overworld().entities().isEmpty());

        // The red stack from the first round is now full at 16, so this time red finds no room.
        run("tp 0.5 64 0.5", "give pathrope:red_path_rope 1", "use 0 63 0", "walk 3 0.5", "sneak on", "give air", "use 3 63 0", "sneak off",
                "give pathrope:blue_path_rope 1", "use 3 64 0", "give air", "use 0 64 0");
        // Colours go in RopeColor order: blue takes the hand, and red, with no room left, drops at the peg.
        assertEquals(ModItems.item(RopeColor.BLUE).get(), hand().getItem());
        ItemEntity dropped = (ItemEntity) host.server.overworld().entities().getFirst();
        assertEquals(ModItems.item(RopeColor.RED).get(), dropped.getItem().getItem());
        // Dropped above the anchor peg at 0 64 0.
        assertEquals(new Vec3(0.5D, 64.25D, 0.5D), dropped.position());
    }

    private void fillInventory(int fromSlot) {
        // Fills slots fromSlot to 35 with full stacks of 16.
        for (int slot = fromSlot; slot < 36; slot++) {
            alice().getInventory().items.set(slot, new ItemStack(ModItems.item(RopeColor.GREEN).get(), 16));
        }
    }

    @Test
    void usingTheEndOfAHeldRouteByHandKnotsItThere() throws Exception {
        RopeRoute route = startRedRoute();
        // The hand is emptied so the use reaches the peg event instead of the spool.
        run("walk 7 0.5", "give air");
        BlockPos end = route.endpoint();
        // The route is still held here; using its current end block by hand knots it there.
        assertEquals(InteractionResult.SUCCESS, host.use(end, Direction.UP));
        assertFalse(route.active());
        assertEquals(end, route.endpoint());
        assertTrue(host.server.overworld().getBlockState(end).is(ModBlocks.ROPE_PEG.get()));
    }

    @Test
    void breakingAPegRemovesTheRouteAndDropsItsSpoolsThere() throws Exception {
        startRedRoute();
        run("walk 7 0.5", "sneak on", "give air", "use 7 63 0");
        // Every slot, the hand included, is full, so the spool has to drop.
        fillInventory(0);
        run("break 7 64 0");
        assertTrue(routes().routes().isEmpty());
        assertTrue(host.server.overworld().getBlockState(pos(0, 64, 0)).canBeReplaced());
        ItemEntity dropped = (ItemEntity) host.server.overworld().entities().getFirst();
        // Breaking the end peg gives back the one red spool the route used.
        assertEquals("1 pathrope:red_path_rope", dropped.getItem().toString());
        // Dropped above the broken peg at 7 64 0.
        assertEquals(new Vec3(7.5D, 64.25D, 0.5D), dropped.position());
    }

    @Test
    void creativePlayersKeepTheirSpool() throws Exception {
        run("creative on");
        startRedRoute();
        // Creative mode uses no spool, so both remain.
        assertEquals(2, hand().getCount());
    }
}
