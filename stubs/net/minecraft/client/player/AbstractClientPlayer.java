// Stand-in for Minecraft's AbstractClientPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    /**
     * Takes a name and id, where Minecraft's takes a GameProfile.
     */
    public AbstractClientPlayer(ClientLevel level, String name, UUID id) {
        super(level, name);
        this.uuid = id;
    }
}
