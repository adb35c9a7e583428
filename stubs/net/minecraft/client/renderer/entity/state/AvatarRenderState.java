// Stand-in for Minecraft's AvatarRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class AvatarRenderState extends LivingEntityRenderState {
    public boolean isSpectator;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
