// Stand-in for Minecraft's NBT Tag; tags are Serializable so saved data can be written to disk.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
