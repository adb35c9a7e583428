/*
 * Routes rope-peg interaction into RopeManager through Fabric's block events. An empty-handed use
 * on the server reaches interactPeg only when RopeManager reports the block as a route's endpoint
 * or anchor, and every other use passes on. Breaking a peg is vetted by mayBreakPeg before it
 * happens and reported to onPegDestroyed afterwards. Nothing is hooked until register runs.
 */
package com.jallerel.pathrope.content;

import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.server.RopeManager;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

/**
 * Joins using a route's peg with an empty hand, and breaking a peg, to RopeManager.
 */
public final class RopePegEvents {
    private RopePegEvents() {
    }

    public static void register() {
        // Only the server handles pegs; a hand holding anything falls through to the item's use.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (!(player instanceof ServerPlayer serverPlayer) || !player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            BlockPos pos = hitResult.getBlockPos();
            // Checked first and passed on, so interactPeg knows which end was used; a block that
            // is both counts as an endpoint.
            boolean endpoint = RopeManager.isEndpoint(serverPlayer.level(), pos);
            if (!endpoint && !RopeManager.isAnchor(serverPlayer.level(), pos)) {
                return InteractionResult.PASS;
            }
            return RopeManager.interactPeg(serverPlayer, pos, endpoint);
        });
        // Returning false cancels the break; client levels and non-peg blocks return true, so only
        // server-side peg breaks are vetted.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> !(level instanceof ServerLevel serverLevel)
                || !state.is(ModBlocks.ROPE_PEG.get()) || RopeManager.mayBreakPeg(serverLevel, pos, player));
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            // AFTER fires only for breaks that went ahead, including ones mayBreakPeg allowed.
            if (level instanceof ServerLevel serverLevel && state.is(ModBlocks.ROPE_PEG.get())) {
                RopeManager.onPegDestroyed(serverLevel, pos, player);
            }
        });
    }
}
