// Stand-in for Minecraft's RenderTypes.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    /**
     * affectsOutline is ignored here.
     */
    public static RenderType entityCutout(Identifier texture, boolean affectsOutline) {
        return new RenderType(texture);
    }
}
