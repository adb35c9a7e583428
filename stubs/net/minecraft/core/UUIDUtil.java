// Stand-in for Minecraft's UUIDUtil: a UUID stored as a string tag.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.StringTag;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(uuid -> StringTag.valueOf(uuid.toString()), tag -> UUID.fromString(((StringTag) tag).value()));

    private UUIDUtil() {
    }
}
