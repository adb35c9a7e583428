// Stand-in for Minecraft's Level: a flat world, stone at y <= 63 and air above, with placed blocks kept in a map.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final int GROUND_Y = 63;
    private static final int LOADED_CHUNK_RADIUS = 8;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final TickRateManager tickRateManager = new TickRateManager();

    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension;
        this.blocks = blocks;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    public abstract boolean isClientSide();

    public abstract List<? extends Player> players();

    // Players whose surroundings keep chunks loaded.
    protected abstract List<? extends Player> chunkLoaders();

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.getY() <= GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Ignores flags and always returns true, unlike Minecraft, which returns false when the
        // state is unchanged.
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // Always sets air and ignores moving, unlike Minecraft, which leaves the block of the
        // fluid there.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean isLoaded(BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        // Loaded means within eight chunks of a chunk loader on both axes, unlike Minecraft, which
        // asks its chunk source.
        return chunkLoaders().stream().map(player -> BlockPos.containing(player.position())).anyMatch(at ->
                Math.abs((at.getX() >> 4) - chunkX) <= LOADED_CHUNK_RADIUS && Math.abs((at.getZ() >> 4) - chunkZ) <= LOADED_CHUNK_RADIUS);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    // Tests every block the segment's bounds cover and returns the nearest collision box hit.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        BlockPos min = BlockPos.containing(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z));
        BlockPos max = BlockPos.containing(Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
        double nearest = Double.POSITIVE_INFINITY;
        BlockPos hitPos = null;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (shape.isEmpty()) {
                        continue;
                    }
                    AABB box = shape.box().move(x, y, z);
                    double t = box.clip(from, to).orElse(Double.POSITIVE_INFINITY);
                    if (t < nearest) {
                        nearest = t;
                        hitPos = pos;
                    }
                }
            }
        }
        if (hitPos == null) {
            return new BlockHitResult(HitResult.Type.MISS, to, Direction.UP, BlockPos.containing(to));
        }
        // Always reports face UP, unlike Minecraft, which gives the face the ray entered.
        return new BlockHitResult(HitResult.Type.BLOCK, from.lerp(to, nearest), Direction.UP, hitPos);
    }
}
