/*
 * A route point in the form sent over the network: three quantized integer coordinates plus the
 * color of the segment arriving at that point. write sends the three coordinates as var-ints
 * followed by the color's network id as one byte, and read takes them back in the same order.
 */
package com.jallerel.pathrope.network;

import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopePoint;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record NetworkPoint(int qx, int qy, int qz, RopeColor incomingColor) {
    public NetworkPoint(int qx, int qy, int qz) {
        this(qx, qy, qz, RopeColor.NATURAL);
    }

    /**
     * A null color becomes NATURAL, so write never dereferences null.
     */
    public NetworkPoint {
        if (incomingColor == null) incomingColor = RopeColor.NATURAL;
    }

    public static NetworkPoint read(RegistryFriendlyByteBuf buffer) {
        return new NetworkPoint(
            buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
            RopeColor.byNetworkId(buffer.readUnsignedByte())
        );
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.qx);
        buffer.writeVarInt(this.qy);
        buffer.writeVarInt(this.qz);
        buffer.writeByte(this.incomingColor.networkId());
    }

    // Coordinates are quantized to sixteenths of a block.
    public Vec3 toVec3() {
        // Dividing each quantized coordinate by RopePoint.SCALE turns it back into block units.
        return new Vec3(this.qx / RopePoint.SCALE, this.qy / RopePoint.SCALE, this.qz / RopePoint.SCALE);
    }
}
