// Stand-in for Minecraft's numeric tags: one tag for every number type.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
}
