// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<Entity> entities = new ArrayList<>();
    private final Path blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) throws IOException, ClassNotFoundException {
        super(dimension, new HashMap<>());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.blocksFile = folder.resolve("blocks.dat");
        if (Files.exists(blocksFile)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(blocksFile))) {
                ((Map<?, ?>) in.readObject()).forEach((pos, state) -> blocks().put(BlockPos.of((Long) pos), BlockState.parse((String) state)));
            }
        }
    }

    // Placed blocks are kept beside the saved data, as the game keeps its chunks.
    public void save() throws IOException {
        dataStorage.saveAll();
        Map<Long, String> saved = new HashMap<>();
        blocks().forEach((pos, state) -> saved.put(pos.asLong(), state.toString()));
        Files.createDirectories(blocksFile.getParent());
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(blocksFile))) {
            out.writeObject(saved);
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    @Override
    protected List<? extends Player> chunkLoaders() {
        return players();
    }

    public List<Entity> entities() {
        return entities;
    }

    /**
     * Always adds and returns true, where the game can refuse an entity, for example one whose
     * UUID is already in use.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        if (entity instanceof ItemEntity item) {
            server.log("Dropped " + item.getItem() + " at " + item.position() + " in " + dimension().identifier());
        }
        return true;
    }

    /**
     * Empty body: no sound reaches any player, unlike the game.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Sends nothing and just returns count, where the game returns how many players the particles
     * were sent to.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }
}
