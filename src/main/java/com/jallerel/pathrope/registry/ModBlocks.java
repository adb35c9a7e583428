/*
 * Registers the single rope peg block in the game's block registry while the class initializes.
 * The block has wood color and sound, no collision or occlusion, and is destroyed when pushed, and
 * a supplier exposes the registered instance.
 */
package com.jallerel.pathrope.registry;

import com.jallerel.pathrope.PathRopeMod;
import com.jallerel.pathrope.content.block.RopePegBlock;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {
    private static final ResourceKey<Block> KEY = ResourceKey.create(Registries.BLOCK, PathRopeMod.id("rope_peg"));
    /**
     * KEY goes both to setId and to register, so the block's properties and its registry entry
     * share one id.
     */
    private static final RopePegBlock VALUE = Registry.register(BuiltInRegistries.BLOCK, KEY, new RopePegBlock(
            BlockBehaviour.Properties.of()
                    .setId(KEY)
                    .mapColor(MapColor.WOOD)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noCollision()
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
    ));

    public static final Supplier<RopePegBlock> ROPE_PEG = () -> VALUE;

    private ModBlocks() {
    }

    /**
     * The body is empty; calling it only triggers static initialization of this class, which
     * performs the registration above.
     */
    public static void register() {
    }
}
