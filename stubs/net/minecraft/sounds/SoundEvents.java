// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent LEAD_BREAK = new SoundEvent("entity.lead.break");
    public static final SoundEvent LEAD_TIED = new SoundEvent("entity.lead.tied");

    private SoundEvents() {
    }
}
