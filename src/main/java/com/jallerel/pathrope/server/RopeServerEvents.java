/*
 * Hooks the rope feature into Fabric server events. Each tick advances every online player's rope
 * state and periodically resyncs it to that client. Sneaking and using a block with an empty hand
 * tries to knot the rope there. Disconnects, dimension changes and server shutdown call
 * RopeManager.knotActive, and the first two also clear the client's rope data.
 */
package com.jallerel.pathrope.server;

import com.jallerel.pathrope.command.RopeCommands;
import com.jallerel.pathrope.network.PathRopeNetwork;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public final class RopeServerEvents {
    private RopeServerEvents() {
    }

    /**
     * Each call adds another set of listeners, so calling it more than once would run every
     * handler repeatedly.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                RopeManager.tickPlayer(player);
                // Resync rope state to the client once per second
                if (player.tickCount % 20 == 0) {
                    RopeManager.syncPlayer(player);
                }
            }
        });

        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // The callback also fires client-side; PASS lets vanilla and other handlers process
            // the click.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            // Only sneaking with an empty hand qualifies, so normal block and item use stay
            // untouched.
            if (!player.isShiftKeyDown() || !player.getItemInHand(hand).isEmpty()) {
                return InteractionResult.PASS;
            }
            // SUCCESS consumes the click only when a knot was made.
            return RopeManager.knotAtGround(serverPlayer, hitResult.getBlockPos())
                    ? InteractionResult.SUCCESS
                    : InteractionResult.PASS;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> RopeManager.syncPlayer(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            RopeManager.knotActive(handler.player);
            PathRopeNetwork.clearClient(handler.player);
        });
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
            // Knot and clear before syncing, so the client receives fresh state for the new level.
            RopeManager.knotActive(player);
            PathRopeNetwork.clearClient(player);
            RopeManager.syncPlayer(player);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> RopeCommands.register(dispatcher));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> server.getPlayerList().getPlayers().forEach(RopeManager::knotActive));
    }
}
