// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Stream;

public final class ListTag extends ArrayList<Tag> implements Tag {
    public Optional<String> getString(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag string ? Optional.of(string.value()) : Optional.empty();
    }

    public Stream<CompoundTag> compoundStream() {
        return stream().filter(CompoundTag.class::isInstance).map(CompoundTag.class::cast);
    }
}
