/*
 * Identifies one route by UUID in a payload whose only content is that id. writeUUID sends it as
 * two 64-bit halves.
 */
package com.jallerel.pathrope.network.payload;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RouteRemovedPayload(UUID routeId) implements CustomPacketPayload {
    public static final Type<RouteRemovedPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "route_removed"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RouteRemovedPayload> STREAM_CODEC = StreamCodec.ofMember(
        RouteRemovedPayload::write,
        RouteRemovedPayload::read
    );

    /**
     * read consumes exactly the 16 bytes that write produces, so the two must stay mirrored.
     */
    private static RouteRemovedPayload read(RegistryFriendlyByteBuf buffer) {
        return new RouteRemovedPayload(buffer.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(routeId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
