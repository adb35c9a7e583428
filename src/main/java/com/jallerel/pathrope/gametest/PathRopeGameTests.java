/*
 * Game tests that check four things: the rope peg block can be placed, every rope color has a
 * registered spool item with the expected id, color and stack size of 16, the peg's COLOR property
 * can hold every color, and routes survive a trip through the saved data. Each test calls
 * helper.fail and returns at the first mismatch, and otherwise ends with helper.succeed. The
 * saved-data tests use the level's real RopeSavedData and remove their route before succeeding, so
 * the level does not keep test routes.
 */
package com.jallerel.pathrope.gametest;

import com.jallerel.pathrope.PathRopeMod;
import com.jallerel.pathrope.content.block.RopePegBlock;
import com.jallerel.pathrope.content.item.PathRopeItem;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeSavedData;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class PathRopeGameTests {
    @GameTest
    public void ropePegCanExistInWorld(GameTestHelper helper) {
        BlockPos anchor = new BlockPos(2, 1, 2);
        helper.setBlock(anchor, ModBlocks.ROPE_PEG.get());
        helper.assertBlockPresent(ModBlocks.ROPE_PEG.get(), anchor);
        helper.succeed();
    }

    @GameTest
    public void allRopeColorsAreRegistered(GameTestHelper helper) {
        for (RopeColor color : RopeColor.ORDERED) {
            // The cast throws if the item registered for a color is not a PathRopeItem.
            PathRopeItem item = (PathRopeItem) ModItems.item(color).get();
            // The expected id comes from PathRopeMod.id applied to the color's itemId and is
            // compared with the key the item registry actually holds.
            Identifier expectedId = PathRopeMod.id(color.itemId());
            Identifier actualId = BuiltInRegistries.ITEM.getKey(item);
            if (!expectedId.equals(actualId)
                || item.color() != color
                || item.getDefaultMaxStackSize() != 16) {
                helper.fail("Invalid spool registration for " + color.getSerializedName());
                return;
            }
        }
        helper.succeed();
    }

    @GameTest
    public void ropePegCanRepresentAllRouteColors(GameTestHelper helper) {
        BlockPos anchor = new BlockPos(2, 1, 2);
        for (RopeColor color : RopeColor.ORDERED) {
            // The same position is overwritten for each color, and the state is read back at once
            // to confirm the COLOR property holds that value.
            helper.setBlock(anchor, ModBlocks.ROPE_PEG.get().defaultBlockState()
                .setValue(RopePegBlock.COLOR, color));
            if (helper.getBlockState(anchor).getValue(RopePegBlock.COLOR) != color) {
                helper.fail("Rope peg cannot represent " + color.getSerializedName());
                return;
            }
        }
        helper.succeed();
    }

    @GameTest
    public void mixedColorRouteCanEnterSavedData(GameTestHelper helper) {
        // absolutePos turns the test-relative position into level coordinates, because the route
        // and the saved data work with real positions.
        BlockPos anchor = helper.absolutePos(new BlockPos(2, 1, 2));
        Vec3 first = Vec3.atBottomCenterOf(anchor);
        // The route starts with a red roll, so its first segment is expected to be red.
        RopeRoute route = new RopeRoute(
            UUID.randomUUID(), UUID.randomUUID(), anchor, first, RopeColor.RED
        );
        // The lambda returns true for every pair it is given, so whatever check append makes with
        // it passes.
        route.append(first.add(1.0, 0.0, 0.0), (a, b) -> true);
        // Adding the blue roll after one red segment should make the next segment blue, which the
        // check below expects as roll colors RED, BLUE and segment colors RED, BLUE.
        if (!route.addRoll(RopeColor.BLUE)) {
            helper.fail("Could not add blue spool");
            return;
        }
        route.append(first.add(2.0, 0.0, 0.0), (a, b) -> true);

        RopeSavedData data = RopeSavedData.get(helper.getLevel());
        data.put(route);
        RopeRoute stored = data.route(route.id()).orElse(null);
        if (stored == null) {
            helper.fail("Colored route was not stored");
            return;
        }
        // stored is the same object that was put, so the test runs it through save and load to
        // check persistence rather than the in-memory object.
        RopeRoute loaded = RopeRoute.load(stored.save());
        if (loaded.initialColor() != RopeColor.RED || loaded.currentColor() != RopeColor.BLUE
            || !loaded.rollColors().equals(List.of(RopeColor.RED, RopeColor.BLUE))
            || !loaded.segmentColors().equals(List.of(RopeColor.RED, RopeColor.BLUE))) {
            helper.fail("Colored route fields did not survive persistence");
            return;
        }
        data.remove(route.id());
        helper.succeed();
    }

    @GameTest
    public void routeCanEnterAndLeaveSavedData(GameTestHelper helper) {
        BlockPos anchor = helper.absolutePos(new BlockPos(2, 1, 2));
        // Uses the constructor without a color argument.
        RopeRoute route = new RopeRoute(
            UUID.randomUUID(), UUID.randomUUID(), anchor, Vec3.atBottomCenterOf(anchor)
        );
        RopeSavedData data = RopeSavedData.get(helper.getLevel());
        data.put(route);
        if (data.route(route.id()).isEmpty()) {
            helper.fail("Route was not stored");
            return;
        }
        // Checks that remove really deletes the entry and that route then reports it as absent.
        data.remove(route.id());
        if (data.route(route.id()).isPresent()) {
            helper.fail("Route was not removed");
            return;
        }
        helper.succeed();
    }
}
