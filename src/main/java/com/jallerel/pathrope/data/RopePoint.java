/*
 * Holds a rope vertex as whole numbers of sixteenths of a block, so a position survives NBT
 * storage exactly; of() rounds a world vector onto that grid and toVec3() divides it back.
 */
package com.jallerel.pathrope.data;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public record RopePoint(int qx, int qy, int qz) {
	public static final double SCALE = 16.0D;

	public static RopePoint of(Vec3 point) {
		return new RopePoint(quantize(point.x), quantize(point.y), quantize(point.z));
	}

	/**
	 * Rounds to the nearest sixteenth: x = 10.53 scales to 168.48, is stored as 168, and reads
	 * back as 10.5.
	 */
	private static int quantize(double value) {
		return (int) Math.round(value * SCALE);
	}

	public Vec3 toVec3() {
		return new Vec3(qx / SCALE, qy / SCALE, qz / SCALE);
	}

	public BlockPos blockPos() {
		return BlockPos.containing(toVec3());
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putInt("X", qx);
		tag.putInt("Y", qy);
		tag.putInt("Z", qz);
		return tag;
	}

	/**
	 * Any missing coordinate key reads as zero.
	 */
	public static RopePoint load(CompoundTag tag) {
		return new RopePoint(tag.getIntOr("X", 0), tag.getIntOr("Y", 0), tag.getIntOr("Z", 0));
	}
}
