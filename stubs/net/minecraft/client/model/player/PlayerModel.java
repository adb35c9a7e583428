// Stand-in for Minecraft's PlayerModel: only the body part, at the model origin.
package net.minecraft.client.model.player;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PlayerModel {
    public final ModelPart body = new ModelPart("body", PartPose.ZERO, 1, Map.of());
}
