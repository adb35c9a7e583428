// Stand-in for Minecraft's MinecraftServer: the overworld and the nether, their saved data and the players.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Consumer<String> log;

    public MinecraftServer(Path worldFolder, Consumer<String> log) throws IOException, ClassNotFoundException {
        this.log = log;
        // Each level's folder is the world folder plus the dimension path, where the game keeps
        // the overworld in the world root and the nether in DIM-1.
        for (ResourceKey<Level> key : new ResourceKey[] {Level.OVERWORLD, Level.NETHER}) {
            levels.put(key, new ServerLevel(this, key, worldFolder.resolve(key.identifier().getPath())));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public void saveAll() throws IOException {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }

    public void log(String line) {
        log.accept(line);
    }
}
