// Stand-in for Minecraft's ClientLevel: sees the server level's blocks and keeps its own players.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        super(dimension, blocks);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    @Override
    protected List<? extends Player> chunkLoaders() {
        return Minecraft.getInstance().player == null ? List.of() : List.of(Minecraft.getInstance().player);
    }

    /**
     * Finds only the players kept here, where Minecraft's looks up any entity by id.
     */
    public Entity getEntity(int id) {
        return players.stream().filter(player -> player.getId() == id).findFirst().orElse(null);
    }
}
