// Stand-in for Minecraft's AvatarRenderer.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer<T> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    /**
     * Takes no context, unlike Minecraft's constructor.
     */
    public AvatarRenderer() {
        super(new PlayerModel());
    }
}
