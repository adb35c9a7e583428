// Stand-in for Minecraft's TickRateManager: nothing is ever frozen.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;

public final class TickRateManager {
    public boolean isEntityFrozen(Entity entity) {
        return false;
    }
}
