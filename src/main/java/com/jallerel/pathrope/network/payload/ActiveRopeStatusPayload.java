/*
 * Encodes one route's live rope state as a custom payload: route and player ids, an active flag,
 * the current colour, invested rolls, and current and maximum length. STREAM_CODEC pairs the
 * private write and read, which must handle the fields in the same order. The compact constructor
 * fills in a missing colour before either of them can run.
 */
package com.jallerel.pathrope.network.payload;

import com.jallerel.pathrope.data.RopeColor;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ActiveRopeStatusPayload(
    UUID routeId,
    UUID playerId,
    boolean active,
    RopeColor currentColor,
    int investedRolls,
    double totalLength,
    double maxLength
) implements CustomPacketPayload {
    public static final Type<ActiveRopeStatusPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "active_status"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ActiveRopeStatusPayload> STREAM_CODEC = StreamCodec.ofMember(
        ActiveRopeStatusPayload::write,
        ActiveRopeStatusPayload::read
    );

    /**
     * A null colour becomes NATURAL here, so write can always call networkId() on it.
     */
    public ActiveRopeStatusPayload {
        currentColor = currentColor == null ? RopeColor.NATURAL : currentColor;
    }

    private static ActiveRopeStatusPayload read(RegistryFriendlyByteBuf buffer) {
        return new ActiveRopeStatusPayload(
            buffer.readUUID(),
            buffer.readUUID(),
            buffer.readBoolean(),
            RopeColor.byNetworkId(buffer.readUnsignedByte()),
            buffer.readVarInt(),
            buffer.readDouble(),
            buffer.readDouble()
        );
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(routeId);
        buffer.writeUUID(playerId);
        buffer.writeBoolean(active);
        // The id goes out as one byte and comes back through readUnsignedByte, so only ids 0 to
        // 255 survive the round trip.
        buffer.writeByte(currentColor.networkId());
        buffer.writeVarInt(investedRolls);
        buffer.writeDouble(totalLength);
        buffer.writeDouble(maxLength);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
