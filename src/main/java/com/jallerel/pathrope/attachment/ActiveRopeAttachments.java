/*
 * Tracks the one route id each player is currently attached to, keyed by player UUID in a
 * concurrent map. Setting a route replaces any earlier one for that player, and get is empty after
 * clear or before any set.
 */
package com.jallerel.pathrope.attachment;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ActiveRopeAttachments {
    private static final ConcurrentHashMap<UUID, UUID> ACTIVE = new ConcurrentHashMap<>();

    private ActiveRopeAttachments() {
    }

    public static Optional<UUID> get(final ServerPlayer player) {
        return Optional.ofNullable(ACTIVE.get(player.getUUID()));
    }

    public static void set(final ServerPlayer player, final UUID routeId) {
        ACTIVE.put(player.getUUID(), routeId);
    }

    public static void clear(final ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
    }
}
