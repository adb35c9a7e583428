// Stand-in for Minecraft's RenderType: names the texture it draws with, loaded from the classpath.
package net.minecraft.client.renderer.rendertype;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

/**
 * The game falls back to its missing texture; this stub throws on a missing or empty file.
 */
public record RenderType(Identifier texture) {
    public void loadTexture() {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = RenderType.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null || in.readAllBytes().length == 0) {
                throw new IllegalStateException("Missing texture " + texture);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not load texture " + texture, exception);
        }
    }
}
