/*
 * Checks RopeRoute on its own: merging and ignoring samples, walking back over the rope, refusing
 * blocked moves and detours, stopping at the rope's length, and rebuilding a route from saved
 * tags. The last test also starts a game host to load saved data. Each route comes from route(),
 * which is red, is anchored on block 0 64 0 and has its first point at that block's bottom centre.
 * Every append takes a predicate that says whether the straight move between two points is clear.
 * Point count, revision and total length are read back to show what each call changed.
 */
package com.jallerel.pathrope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeRoute.AppendResult;
import com.jallerel.pathrope.data.RopeSavedData;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.host.GameHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules routes rest on: appending samples, and loading saved data.
 */
class RopeRouteTest {
    /**
     * A clearance check that lets every move through, so only geometry and limits decide each
     * append's result.
     */
    private static final BiPredicate<Vec3, Vec3> CLEAR = (from, to) -> true;
    private static final BlockPos ANCHOR = new BlockPos(0, 64, 0);

    private static RopeRoute route() {
        return new RopeRoute(UUID.randomUUID(), UUID.randomUUID(), ANCHOR, new Vec3(0.5D, 64.0D, 0.5D), RopeColor.RED);
    }

    @Test
    void straightSamplesMergeAndTurnsAddPoints() {
        RopeRoute route = route();
        // A sample only 0.1 from the last point is too close to count.
        assertEquals(AppendResult.IGNORED, route.append(new Vec3(0.6D, 64.0D, 0.5D), CLEAR));
        for (double x = 1.5D; x <= 5.5D; x += 1.0D) {
            assertEquals(AppendResult.APPENDED, route.append(new Vec3(x, 64.0D, 0.5D), CLEAR));
        }
        // Five samples on one straight line each report APPENDED yet leave only two points, the
        // anchor and the latest, so a collinear sample stretches the last segment; the length is
        // 5.5 - 0.5 = 5.
        assertEquals(2, route.points().size());
        assertEquals(5.0D, route.totalLength(), 1.0E-9D);
        // Turning 2 blocks along z adds a third point and raises the length to 5 + 2 = 7.
        route.append(new Vec3(5.5D, 64.0D, 2.5D), CLEAR);
        assertEquals(3, route.points().size());
        assertEquals(7.0D, route.totalLength(), 1.0E-9D);
    }

    @Test
    void walkingBackAlongTheRopeShortensIt() {
        RopeRoute route = route();
        // Lays the anchor, then (5.5, 0.5), (5.5, 4.5) and (9.5, 4.5) in x and z: segments of 5, 4
        // and 4, a length of 13.
        route.append(new Vec3(5.5D, 64.0D, 0.5D), CLEAR);
        route.append(new Vec3(5.5D, 64.0D, 4.5D), CLEAR);
        route.append(new Vec3(9.5D, 64.0D, 4.5D), CLEAR);
        // Stepping back 2 along the last segment trims the rope instead of laying it twice: 13 - 2
        // = 11.
        assertEquals(AppendResult.SHORTENED, route.append(new Vec3(7.5D, 64.0D, 4.5D), CLEAR));
        assertEquals(11.0D, route.totalLength(), 1.0E-9D);
        // Coming back beside an older segment cuts the route there.
        assertEquals(AppendResult.SHORTENED, route.append(new Vec3(3.5D, 64.0D, 0.75D), CLEAR));
        // The sample lies 0.25 off the first segment, and after the cut three points are left,
        // ending in block 3 64 0.
        assertEquals(3, route.points().size());
        assertEquals(new BlockPos(3, 64, 0), route.endpoint());
    }

    @Test
    void aBlockedSegmentOrDetourChangesNothing() {
        RopeRoute route = route();
        route.append(new Vec3(3.5D, 64.0D, 0.5D), CLEAR);
        // The revision is kept so the test can show that refused moves leave the route untouched.
        long revision = route.revision();
        assertEquals(AppendResult.BLOCKED, route.append(new Vec3(3.5D, 64.0D, 3.5D), (from, to) -> false));
        // Lets the first detour leg, which ends at z 0.5, through and blocks the second, which
        // ends at z 3.5, so the detour is refused as a whole and not even the clear first leg is
        // added.
        BiPredicate<Vec3, Vec3> secondBlocked = (from, to) -> to.z < 1.0D;
        assertEquals(AppendResult.BLOCKED, route.appendDetour(List.of(new Vec3(5.5D, 64.0D, 0.5D), new Vec3(5.5D, 64.0D, 3.5D)), secondBlocked));
        assertEquals(revision, route.revision());
        assertEquals(2, route.points().size());
        // With both legs clear, each detour point is added: two points plus two gives four.
        assertEquals(AppendResult.APPENDED, route.appendDetour(List.of(new Vec3(5.5D, 64.0D, 0.5D), new Vec3(5.5D, 64.0D, 3.5D)), CLEAR));
        assertEquals(4, route.points().size());
    }

    @Test
    void theRopeStopsAtItsLengthAndAKnottedRouteTakesNoMore() {
        RopeRoute route = route();
        route.configureLimits(16, 2);
        assertEquals(AppendResult.APPENDED, route.append(new Vec3(15.5D, 64.0D, 0.5D), CLEAR));
        // Reaching x 17.5 would make the rope 17 long, past the 16 of one roll, and the detour
        // below is refused the same way, since 15 + 2 = 17.
        assertEquals(AppendResult.LENGTH_EXHAUSTED, route.append(new Vec3(17.5D, 64.0D, 0.5D), CLEAR));
        assertEquals(AppendResult.LENGTH_EXHAUSTED, route.appendDetour(List.of(new Vec3(15.5D, 64.0D, 2.5D)), CLEAR));
        // The route starts with its one red roll; adding blue brings it to the limit of 2, so a
        // second addRoll fails.
        assertTrue(route.addRoll(RopeColor.BLUE));
        assertFalse(route.addRoll(RopeColor.BLUE));
        // Now 15 + 10 = 25 fits within two rolls, and the new segment takes the colour of the
        // latest roll.
        assertEquals(AppendResult.APPENDED, route.append(new Vec3(15.5D, 64.0D, 10.5D), CLEAR));
        assertEquals(RopeColor.BLUE, route.segmentColors().getLast());
        // Knotting at the end block stops the route from taking any more samples.
        route.knot(new BlockPos(15, 64, 10));
        assertEquals(AppendResult.INACTIVE, route.append(new Vec3(15.5D, 64.0D, 12.5D), CLEAR));
    }

    @Test
    void loadingRepairsBadRouteData() {
        CompoundTag tag = new CompoundTag();
        // An empty tag throws; the four keys set below are enough for a load.
        assertThrows(IllegalArgumentException.class, () -> RopeRoute.load(tag));
        tag.store("Id", UUIDUtil.CODEC, UUID.randomUUID());
        tag.store("Creator", UUIDUtil.CODEC, UUID.randomUUID());
        tag.putLong("Anchor", ANCHOR.asLong());
        tag.putInt("Rolls", 0);
        // With no points saved, the route gets only its anchor's bottom centre, and a roll count
        // of 0 becomes one natural roll.
        RopeRoute empty = RopeRoute.load(tag);
        assertEquals(List.of(Vec3.atBottomCenterOf(ANCHOR)), empty.points().stream().map(point -> point.toVec3()).toList());
        assertEquals(List.of(RopeColor.NATURAL), empty.rollColors());

        RopeRoute route = route();
        route.append(new Vec3(3.5D, 64.0D, 0.5D), CLEAR);
        route.append(new Vec3(3.5D, 64.0D, 3.5D), CLEAR);
        route.append(new Vec3(6.5D, 64.0D, 3.5D), CLEAR);
        // The saved route has four points and three segments, each 3 long. Its rolls and colour
        // runs are then overwritten: the new runs are out of order, use mixed-case and unknown
        // colour names, and one starts at 9, past the last segment.
        CompoundTag saved = route.save();
        saved.putInt("Rolls", 2);
        ListTag runs = new ListTag();
        for (int[] run : new int[][] {{1, 0}, {0, 1}, {2, 2}, {9, 1}}) {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Start", run[0]);
            entry.putString("Color", List.of("blue", "LIME", "no such colour").get(run[1]));
            runs.add(entry);
        }
        saved.put("ColorRuns", runs);
        // Despite a saved Length of 0, the loaded length must equal the original's 3 + 3 + 3 = 9.
        saved.putDouble("Length", 0.0D);
        RopeRoute loaded = RopeRoute.load(saved);
        // Rolls of 2 give red then natural, and the broken runs come out as natural, blue, natural
        // over the three segments.
        assertEquals(List.of(RopeColor.RED, RopeColor.NATURAL), loaded.rollColors());
        assertEquals(List.of(RopeColor.NATURAL, RopeColor.BLUE, RopeColor.NATURAL), loaded.segmentColors());
        assertEquals(route.totalLength(), loaded.totalLength(), 1.0E-9D);
    }

    @Test
    void olderSavedDataLoadsAndIsMarkedForRewriting(@TempDir Path dir) throws Exception {
        CompoundTag older = new CompoundTag();
        ListTag list = new ListTag();
        // The routes sit in a bare list under Routes, and one entry is a string rather than a
        // route; the tag is Java-serialized into the overworld data folder, where the host finds
        // it on start.
        list.add(route().save());
        list.add(StringTag.valueOf("not a route"));
        older.put("Routes", list);
        Path file = dir.resolve("world/overworld/data/pathrope_routes.dat");
        Files.createDirectories(file.getParent());
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(older);
        }
        GameHost host = new GameHost(dir, line -> { });
        RopeSavedData data = RopeSavedData.get(host.server.overworld());
        assertEquals(1, data.routes().size());
        // Only the valid entry loads, and the data is marked dirty so that it is saved again.
        assertTrue(data.isDirty());
        host.stop();
        GameHost restarted = new GameHost(dir, line -> { });
        // After the stop has saved it, a restarted host loads the same file clean.
        assertFalse(RopeSavedData.get(restarted.server.overworld()).isDirty());
        restarted.stop();
    }
}
