// Stand-in for Minecraft's plain blocks: air, water, stone and a bottom stone slab.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", props("air").noCollision().replaceable());
    public static final Block WATER = register("water", props("water").noCollision().replaceable());
    public static final Block STONE = register("stone", props("stone"));
    /**
     * A plain block always shaped as a bottom half, unlike Minecraft's slab, whose type and
     * waterlogged properties change its shape.
     */
    public static final Block STONE_SLAB = Registry.register(BuiltInRegistries.BLOCK, key("stone_slab"), new Block(props("stone_slab")) {
        private final VoxelShape bottom = new VoxelShape(new AABB(0, 0, 0, 1, 0.5D, 1));

        @Override
        public VoxelShape getCollisionShape(BlockState state) {
            return bottom;
        }
    });

    private Blocks() {
    }

    private static ResourceKey<Block> key(String name) {
        return ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(key(name));
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, key(name), new Block(properties));
    }
}
