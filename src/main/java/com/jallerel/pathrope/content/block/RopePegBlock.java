package com.jallerel.pathrope.content.block;

import com.jallerel.pathrope.data.RopeColor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * The peg a route is anchored to or knotted at. COLOR shows the rope colour; it starts NATURAL.
 */
public final class RopePegBlock extends Block {
    public static final EnumProperty<RopeColor> COLOR = EnumProperty.create("color", RopeColor.class);

    public RopePegBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(COLOR, RopeColor.NATURAL));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR);
    }
}
