/*
 * Sends a single protocol version number as a custom payload, and CURRENT is the version this code
 * uses. Unlike the other payloads here, its codec needs only a plain FriendlyByteBuf, not the
 * registry-aware buffer.
 */
package com.jallerel.pathrope.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProtocolPayload(int version) implements CustomPacketPayload {
    public static final int CURRENT = 2;
    public static final Type<ProtocolPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "protocol"));
    public static final StreamCodec<FriendlyByteBuf, ProtocolPayload> STREAM_CODEC = StreamCodec.ofMember(
        ProtocolPayload::write,
        ProtocolPayload::read
    );

    private static ProtocolPayload read(FriendlyByteBuf buffer) {
        return new ProtocolPayload(buffer.readVarInt());
    }

    private void write(FriendlyByteBuf buffer) {
        // As a VarInt, a small version such as 2 takes a single byte.
        buffer.writeVarInt(version);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
