// Stand-in for Minecraft's LivingEntityRenderer: a model and its render layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public abstract class LivingEntityRenderer<T, S extends LivingEntityRenderState, M> implements RenderLayerParent<S, M> {
    private final M model;
    public final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    public boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    // Nothing is ever hurt in the stand-in.
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        // The white-overlay progress is ignored, unlike Minecraft, which packs it into the
        // overlay.
        return OverlayTexture.NO_OVERLAY;
    }
}
