// Stand-in for Fabric's ClientConfigurationConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;

public final class ClientConfigurationConnectionEvents {
    public static final Event<Start> START = new Event<>();

    public interface Start {
        void onConfigurationStart(ClientConfigurationPacketListenerImpl handler, Minecraft client);
    }
}
