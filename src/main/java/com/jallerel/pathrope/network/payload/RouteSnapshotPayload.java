/*
 * Encodes a route description that can be split across several messages. Each message repeats the
 * route header (ids, anchor and endpoint, active flag, both colours, rolls, lengths, revision and
 * anchor chunk) and adds one slice of points. Each slice is tagged with its fragment index, the
 * fragment count and the route's total point count. read checks every count against fixed limits
 * before decoding points, and write emits fields in the order read consumes them.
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

public record RouteSnapshotPayload(
    UUID routeId,
    UUID creator,
    BlockPos anchor,
    BlockPos endpoint,
    boolean active,
    RopeColor initialColor,
    RopeColor currentColor,
    int investedRolls,
    double totalLength,
    double maxLength,
    long revision,
    long anchorChunk,
    int fragmentIndex,
    int fragmentCount,
    int totalPointCount,
    List<NetworkPoint> points
) implements CustomPacketPayload {
    /**
     * 64 fragments of at most 768 points each give 64 × 768 = 49,152, exactly MAX_TOTAL_POINTS, so
     * a route of maximum size fits only when every fragment is full.
     */
    private static final int MAX_FRAGMENTS = 64;
    private static final int MAX_POINTS_PER_FRAGMENT = 768;
    private static final int MAX_TOTAL_POINTS = 49_152;
    public static final Type<RouteSnapshotPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("pathrope", "route_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RouteSnapshotPayload> STREAM_CODEC = StreamCodec.ofMember(
        RouteSnapshotPayload::write,
        RouteSnapshotPayload::read
    );

    /**
     * Both colours default to NATURAL when null, and points becomes an unmodifiable copy.
     * List.copyOf rejects a null list or a null element with NullPointerException.
     */
    public RouteSnapshotPayload {
        initialColor = initialColor == null ? RopeColor.NATURAL : initialColor;
        currentColor = currentColor == null ? RopeColor.NATURAL : currentColor;
        points = List.copyOf(points);
    }

    private static RouteSnapshotPayload read(RegistryFriendlyByteBuf buffer) {
        UUID routeId = buffer.readUUID();
        UUID creator = buffer.readUUID();
        BlockPos anchor = buffer.readBlockPos();
        BlockPos endpoint = buffer.readBlockPos();
        boolean active = buffer.readBoolean();
        RopeColor initialColor = RopeColor.byNetworkId(buffer.readUnsignedByte());
        RopeColor currentColor = RopeColor.byNetworkId(buffer.readUnsignedByte());
        int investedRolls = buffer.readVarInt();
        double totalLength = buffer.readDouble();
        double maxLength = buffer.readDouble();
        long revision = buffer.readVarLong();
        // anchorChunk is a fixed 8-byte long rather than a VarLong, matching writeLong in write.
        long anchorChunk = buffer.readLong();
        int fragmentIndex = buffer.readVarInt();
        int fragmentCount = buffer.readVarInt();
        int totalPointCount = buffer.readVarInt();
        // pointCount is this fragment's own size and is not a record component; write derives it
        // again from points.size().
        int pointCount = buffer.readVarInt();
        // All limits are checked before the list is sized or any point is read. fragmentIndex must
        // lie in 0..fragmentCount-1, so index 3 with count 3 is rejected. A fragment may not hold
        // more points than the whole route, so pointCount 10 with totalPointCount 5 fails.
        if (fragmentCount <= 0
            || fragmentCount > MAX_FRAGMENTS
            || fragmentIndex < 0
            || fragmentIndex >= fragmentCount
            || totalPointCount < 0
            || totalPointCount > MAX_TOTAL_POINTS
            || pointCount < 0
            || pointCount > MAX_POINTS_PER_FRAGMENT
            || pointCount > totalPointCount
        ) {
            throw new IllegalArgumentException("Invalid pathrope snapshot bounds");
        }
        List<NetworkPoint> points = new ArrayList<>(pointCount);
        for (int index = 0; index < pointCount; index++) {
            points.add(NetworkPoint.read(buffer));
        }
        return new RouteSnapshotPayload(
            routeId,
            creator,
            anchor,
            endpoint,
            active,
            initialColor,
            currentColor,
            investedRolls,
            totalLength,
            maxLength,
            revision,
            anchorChunk,
            fragmentIndex,
            fragmentCount,
            totalPointCount,
            points
        );
    }

    /**
     * Unlike read, this does not check the fragment bounds. A caller must keep fragmentIndex,
     * fragmentCount, totalPointCount and points.size() within the limits above, or read on the
     * receiving side throws IllegalArgumentException.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(routeId);
        buffer.writeUUID(creator);
        buffer.writeBlockPos(anchor);
        buffer.writeBlockPos(endpoint);
        buffer.writeBoolean(active);
        // Colour ids are written as single bytes and read back unsigned, so only ids 0 to 255
        // round-trip.
        buffer.writeByte(initialColor.networkId());
        buffer.writeByte(currentColor.networkId());
        buffer.writeVarInt(investedRolls);
        buffer.writeDouble(totalLength);
        buffer.writeDouble(maxLength);
        buffer.writeVarLong(revision);
        buffer.writeLong(anchorChunk);
        buffer.writeVarInt(fragmentIndex);
        buffer.writeVarInt(fragmentCount);
        buffer.writeVarInt(totalPointCount);
        buffer.writeVarInt(points.size());
        points.forEach(point -> point.write(buffer));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
