// Stand-in for Minecraft's EntityRendererProvider context: bakes registered model layers.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public final class EntityRendererProvider {
    private EntityRendererProvider() {
    }

    public static final class Context {
        public ModelPart bakeLayer(ModelLayerLocation location) {
            // Knows only layers registered through ModelLayerRegistry, not Minecraft's own.
            return ModelLayerRegistry.layer(location).bakeRoot();
        }
    }
}
