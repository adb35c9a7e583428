// Stand-in for Minecraft's SubmitNodeCollector: records what a frame submits.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    public final List<Vertex> vertices = new ArrayList<>();
    public final List<PartSubmit> parts = new ArrayList<>();

    /**
     * Runs the renderer at once rather than queuing it for a later draw.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        renderType.loadTexture();
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices.add(new Vertex(pose.pose().transformPosition(new Vector3f(x, y, z))));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                vertices.getLast().color = argb;
                return this;
            }

            // UV, overlay, light and normal are dropped; only position and colour are kept.
            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }
        });
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay, Object sprite, int tint, Object crumblingOverlay) {
        renderType.loadTexture();
        // Only name, box count and tint are kept; the pose stack, light and overlay are ignored.
        parts.add(new PartSubmit(part.name(), part.boxCount(), tint));
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    // A position relative to the camera and its colour.
    public static final class Vertex {
        public final Vector3f position;
        public int color;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }

    public record PartSubmit(String name, int boxes, int tint) {
    }
}
