// Stand-in for Minecraft's BlockState: a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        // Any value is stored without checking it is one of the property's possible values, unlike
        // Minecraft, which throws.
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.getCollisionShape(this);
    }

    // A face is sturdy when the collision box covers it whole.
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        var box = shape.box();
        // Faces other than UP count only for a full cube, so a bottom slab's DOWN face is not
        // sturdy here, unlike Minecraft, which tests that face alone.
        return face == Direction.UP
                ? box.maxY() >= 1.0D && box.minX() <= 0.0D && box.minZ() <= 0.0D && box.maxX() >= 1.0D && box.maxZ() >= 1.0D
                : box.equals(VoxelShape.BLOCK.box());
    }

    // Reads the form toString writes, such as pathrope:rope_peg[color=red].
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(bracket < 0 ? text : text.substring(0, bracket))).defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] entry = pair.split("=");
                for (Property property : state.values.keySet()) {
                    for (Object value : property.getPossibleValues()) {
                        if (property.getName().equals(entry[0]) && property.getName((Comparable) value).equals(entry[1])) {
                            state = state.setValue(property, (Comparable) value);
                        }
                    }
                }
            }
        }
        return state;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        // Prints the bare id, unlike Minecraft, which wraps it as Block{id} before the bracketed
        // properties.
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        return values.isEmpty() ? id : id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
