// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent LEAD_BREAK = new SoundEvent();
    public static final SoundEvent LEAD_TIED = new SoundEvent();

    private SoundEvents() {
    }
}
