// Stand-in for Minecraft's ServerPlayer: prints and keeps the messages it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final List<String> messages = new ArrayList<>();
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name, UUID id) {
        super(level, name);
        this.uuid = id;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendOverlayMessage(Component message) {
        // Handled as a plain chat message here, where the game shows overlay messages above the
        // hotbar.
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        level().getServer().log("[" + getName() + "] " + message.getString());
    }
}
