/*
 * Client rendering setup for rope visuals. It registers the belt model layer and tints the rope
 * peg block from its COLOR state property. It also adds the belt layer to avatar renderers as they
 * are created.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.content.block.RopePegBlock;
import com.jallerel.pathrope.registry.ModBlocks;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class ClientRopeModelEvents {
    private ClientRopeModelEvents() {
    }

    public static void register() {
        ModelLayerRegistry.registerModelLayer(PlayerRopeBeltLayer.LAYER_LOCATION, PlayerRopeBeltLayer::createLayerDefinition);
        // The tint returns the argb of the peg's COLOR value, and COLOR is listed as its only
        // relevant property, tying the tint to that state value alone.
        BlockColorRegistry.register(List.<BlockTintSource>of(new BlockTintSource() {
            @Override
            public int color(final BlockState state) {
                return state.getValue(RopePegBlock.COLOR).argb();
            }

            @Override
            public Set<Property<?>> relevantProperties() {
                return Set.of(RopePegBlock.COLOR);
            }
        }), ModBlocks.ROPE_PEG.get());
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            // Only avatar renderers receive the belt layer; renderers of other living entities are
            // left unchanged.
            if ((Object) entityRenderer instanceof final AvatarRenderer<?> avatarRenderer) {
                final RenderLayerParent<AvatarRenderState, PlayerModel> parent = avatarRenderer;
                // The belt model is baked from the LAYER_LOCATION registered at the top of this
                // method.
                registrationHelper.register(new PlayerRopeBeltLayer(parent, context.bakeLayer(PlayerRopeBeltLayer.LAYER_LOCATION)));
            }
        });
    }
}
