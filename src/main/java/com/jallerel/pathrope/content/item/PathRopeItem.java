/*
 * Defines a rope item, carrying a RopeColor, that starts or extends a route when used on a block.
 * useOn first filters the click through isPlausibleTarget on both client and server. The client
 * then reports success without further work. The server hands the player, clicked position, face
 * and held stack to RopeManager.startOrExtend and returns its result. The tooltip adds a usage
 * line and a length line.
 */
package com.jallerel.pathrope.content.item;

import com.jallerel.pathrope.config.PathRopeCommonConfig;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.server.RopeManager;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PathRopeItem extends Item {
    /**
     * Fixed at construction and exposed through color(); the item itself never reads it.
     */
    private final RopeColor color;

    public PathRopeItem(Properties properties, RopeColor color) {
        super(properties);
        this.color = color;
    }

    public RopeColor color() {
        return color;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.accept(Component.translatable("tooltip.pathrope.path_rope.usage")
                .withStyle(ChatFormatting.GRAY));
        // The length line is filled from the DEFAULT_LENGTH_PER_SPOOL constant, 128, not from
        // LENGTH_PER_SPOOL.
        tooltip.accept(Component.translatable(
                        "tooltip.pathrope.path_rope.length",
                        PathRopeCommonConfig.DEFAULT_LENGTH_PER_SPOOL)
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();

        // The same check runs on both sides, so the client returns FAIL for exactly the clicks the
        // server rejects at this step, and startOrExtend is only reached for plausible targets.
        if (!isPlausibleTarget(level, clickedPos, clickedFace)) {
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Any user that is not a ServerPlayer, including no player at all, gets FAIL on the
        // server.
        if (context.getPlayer() instanceof ServerPlayer player) {
            return RopeManager.startOrExtend(player, clickedPos, clickedFace, context.getItemInHand());
        }
        return InteractionResult.FAIL;
    }

    private static boolean isPlausibleTarget(Level level, BlockPos clickedPos, Direction clickedFace) {
        BlockState clickedState = level.getBlockState(clickedPos);
        // A click on an existing rope peg passes on any face; other blocks must meet the placement
        // test below.
        if (clickedState.is(ModBlocks.ROPE_PEG.get())) {
            return true;
        }

        // New pegs are placed by clicking the top face of a sturdy block with free space above.
        if (clickedFace != Direction.UP) {
            return false;
        }
        // canBeReplaced accepts a space such as air that placement may overwrite; the sturdy-face
        // check runs only when that passes.
        BlockPos pegPos = clickedPos.above();
        return level.getBlockState(pegPos).canBeReplaced()
                && clickedState.isFaceSturdy(level, clickedPos, Direction.UP);
    }
}
