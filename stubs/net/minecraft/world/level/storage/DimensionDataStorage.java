// Stand-in for Minecraft's DimensionDataStorage: saved data read from and written to a folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, ignored -> {
            Path file = file(type);
            if (Files.exists(file)) {
                // Reads the tag back through Java object serialization and applies no data fixing,
                // unlike Minecraft, which loads compressed NBT and upgrades it by data version.
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                    return type.codec().decode((Tag) in.readObject());
                } catch (IOException | ClassNotFoundException exception) {
                    throw new IllegalStateException("Could not read " + file, exception);
                }
            }
            return type.constructor().get();
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAll() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) {
                continue;
            }
            Path file = file(entry.getKey());
            Files.createDirectories(file.getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                out.writeObject(((SavedDataType) entry.getKey()).codec().encode(entry.getValue()));
            }
            entry.getValue().setDirty(false);
        }
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getPath() + ".dat");
    }
}
