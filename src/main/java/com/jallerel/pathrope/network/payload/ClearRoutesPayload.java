/*
 * A marker payload with no fields, so its whole meaning is its type id, pathrope:clear_routes.
 */
package com.jallerel.pathrope.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClearRoutesPayload() implements CustomPacketPayload {
    public static final ClearRoutesPayload INSTANCE = new ClearRoutesPayload();
    public static final Type<ClearRoutesPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "clear_routes"));
    /**
     * The unit codec writes no bytes and decodes every message to INSTANCE. A record with no
     * components equals any other of its type, so encoding a freshly built ClearRoutesPayload is
     * accepted too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearRoutesPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
