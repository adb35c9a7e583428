// Stand-in for Minecraft's ModelPart: a named part with its pose, its boxes and its children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    private final String name;
    private final PartPose pose;
    private final int boxes;
    private final Map<String, ModelPart> children;

    public ModelPart(String name, PartPose pose, int boxes, Map<String, ModelPart> children) {
        this.name = name;
        this.pose = pose;
        this.boxes = boxes;
        this.children = children;
    }

    public String name() {
        return name;
    }

    public int boxCount() {
        return boxes + children.values().stream().mapToInt(ModelPart::boxCount).sum();
    }

    public ModelPart getChild(String child) {
        ModelPart part = children.get(child);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + child);
        }
        return part;
    }

    /**
     * Unlike Minecraft's, no part scale is applied after the rotation.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(pose.x() / 16.0F, pose.y() / 16.0F, pose.z() / 16.0F);
        if (pose.xRot() != 0.0F || pose.yRot() != 0.0F || pose.zRot() != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(pose.zRot(), pose.yRot(), pose.xRot()));
        }
    }
}
