// Stand-in for Minecraft's Connection: one player's link, whether its client has the mod, and what it received.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class Connection {
    public final String name;
    public final boolean modded;
    public final boolean runsClient;
    public final List<CustomPacketPayload> received = new ArrayList<>();
    private final Consumer<String> log;
    private Component disconnectReason;

    public Connection(String name, boolean modded, boolean runsClient, Consumer<String> log) {
        this.name = name;
        this.modded = modded;
        this.runsClient = runsClient;
        this.log = log;
    }

    public boolean isConnected() {
        return disconnectReason == null;
    }

    /**
     * Only the first reason is kept and logged; nothing is closed or sent to the client, unlike
     * the game's Connection.
     */
    public void disconnect(Component reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
            log.accept(name + " was disconnected: " + reason.getString());
        }
    }
}
