/*
 * Encodes a route change as a kept point count plus a bounded list of appended points, tagged with
 * a base revision and a new revision. After these come the rope's endpoint, active flag, colour,
 * rolls and lengths. read checks both counts before decoding any point, and write emits fields in
 * exactly the order read consumes them.
 */
package com.jallerel.pathrope.network.payload;

import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.network.NetworkPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RouteDeltaPayload(
    UUID routeId,
    long baseRevision,
    long revision,
    int keptPointCount,
    List<NetworkPoint> appendedPoints,
    BlockPos endpoint,
    boolean active,
    RopeColor currentColor,
    int investedRolls,
    double totalLength,
    double maxLength
) implements CustomPacketPayload {
    /**
     * Caps kept plus appended points, and equals MAX_TOTAL_POINTS in RouteSnapshotPayload.
     */
    private static final int MAX_ROUTE_POINTS = 49_152;
    /**
     * Caps the points one message may carry, the same limit as a snapshot fragment.
     */
    private static final int MAX_APPENDED_POINTS = 768;
    public static final Type<RouteDeltaPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "route_delta"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RouteDeltaPayload> STREAM_CODEC = StreamCodec.ofMember(
        RouteDeltaPayload::write,
        RouteDeltaPayload::read
    );

    /**
     * A null colour is replaced with NATURAL, and the points are stored as an unmodifiable copy,
     * so later changes to the caller's list do not reach the payload. List.copyOf throws on a null
     * list or a null element.
     */
    public RouteDeltaPayload {
        currentColor = currentColor == null ? RopeColor.NATURAL : currentColor;
        appendedPoints = List.copyOf(appendedPoints);
    }

    private static RouteDeltaPayload read(RegistryFriendlyByteBuf buffer) {
        UUID routeId = buffer.readUUID();
        long baseRevision = buffer.readVarLong();
        long revision = buffer.readVarLong();
        int keptPointCount = buffer.readVarInt();
        int appendedCount = buffer.readVarInt();
        // These checks run before the list is sized or any point is read, so a bad count fails at
        // once with IllegalArgumentException. The last test is written as a subtraction, and it
        // cannot overflow because keptPointCount is already within 0..49,152. Example: kept 49,000
        // and appended 200 gives 200 > 152, so the message is rejected.
        if (keptPointCount < 0
            || keptPointCount > MAX_ROUTE_POINTS
            || appendedCount < 0
            || appendedCount > MAX_APPENDED_POINTS
            || appendedCount > MAX_ROUTE_POINTS - keptPointCount
        ) {
            throw new IllegalArgumentException("Invalid pathrope delta bounds");
        }
        List<NetworkPoint> points = new ArrayList<>(appendedCount);
        for (int index = 0; index < appendedCount; index++) {
            points.add(NetworkPoint.read(buffer));
        }
        return new RouteDeltaPayload(
            routeId,
            baseRevision,
            revision,
            keptPointCount,
            points,
            buffer.readBlockPos(),
            buffer.readBoolean(),
            RopeColor.byNetworkId(buffer.readUnsignedByte()),
            buffer.readVarInt(),
            buffer.readDouble(),
            buffer.readDouble()
        );
    }

    /**
     * write does not enforce the limits that read checks. Callers must keep appendedPoints at 768
     * or fewer, and keptPointCount plus that size at 49,152 or fewer, or read on the receiving
     * side throws.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(routeId);
        buffer.writeVarLong(baseRevision);
        buffer.writeVarLong(revision);
        buffer.writeVarInt(keptPointCount);
        buffer.writeVarInt(appendedPoints.size());
        appendedPoints.forEach(point -> point.write(buffer));
        buffer.writeBlockPos(endpoint);
        buffer.writeBoolean(active);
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
