// Stand-in for Minecraft's CommandSourceStack: a player running a command, with a permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return player.level();
    }

    public MinecraftServer getServer() {
        return player.level().getServer();
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        player.sendSystemMessage(text);
        if (broadcastToAdmins) {
            for (ServerPlayer other : getServer().getPlayerList().getPlayers()) {
                if (other != player && getServer().getPlayerList().isOp(other)) {
                    // The game also checks the sendCommandFeedback rule and greys this line; this
                    // stub does neither.
                    other.sendSystemMessage(Component.literal("[" + player.getName() + ": " + text.getString() + "]"));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        // Sent unstyled here; the game colours failures red.
        player.sendSystemMessage(message);
    }
}
