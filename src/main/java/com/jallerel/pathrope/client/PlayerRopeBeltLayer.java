/*
 * Draws a belt tinted with the player's active rope colour around the waist. The constructor looks
 * up the wrap and both knots by name from the mesh that createLayerDefinition builds. Each frame,
 * submit finds the player from the render state's id and moves into the body part's pose. It then
 * stores a waist anchor point in ClientWaistAnchorCache and draws the wrap plus only the main-hand
 * knot. Nothing is drawn or stored when there is no client level, the entity is not a client
 * player, no colour is active, or the player is spectating or invisible.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.data.RopeColor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Renders the active rope belt around the player's waist.
 *
 * <p>The belt is parented to the body part of the player model and records the
 * rope attachment point on the main-hand side of the waist.</p>
 */
public final class PlayerRopeBeltLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * The constructor's root must be baked from the definition registered under this location,
     * because its named lookups expect the "wrap", "right_knot" and "left_knot" children.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("pathrope", "player_rope_belt"),
            "main");

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "pathrope",
            "textures/entity/player_rope_belt.png"
    );
    private static final RenderType RENDER_TYPE = RenderTypes.entityCutout(TEXTURE, false);
    private static final float MODEL_SCALE = 1.0F / 16.0F;
    /**
     * These offsets are in blocks, in body-part space. Times 16 they give pixels: the Y of
     * 0.603125 is 9.65 and the Z of 0.034375 is 0.55, matching the knot pivots. The X of 6.05 is
     * 5.2 plus the knot box half-width 0.85, so the rope meets the outer face of the knot cube.
     */
    private static final float RIGHT_CONNECTION_X = -0.3781250F;
    private static final float LEFT_CONNECTION_X = 0.3781250F;
    private static final float CONNECTION_Y = 0.6031250F;
    private static final float CONNECTION_Z = 0.0343750F;

    /**
     * Both knots are kept, but submit draws only the main-hand one.
     */
    private final ModelPart wrap;
    private final ModelPart rightKnot;
    private final ModelPart leftKnot;

    public PlayerRopeBeltLayer(
            final RenderLayerParent<AvatarRenderState, PlayerModel> parent,
            final ModelPart root
    ) {
        super(parent);
        // These names must match the children added in createLayerDefinition.
        this.wrap = root.getChild("wrap");
        this.rightKnot = root.getChild("right_knot");
        this.leftKnot = root.getChild("left_knot");
    }

    /**
     * Sizes are in model pixels relative to the body pivot. Each front and back band spans the
     * full width, for example x -5.4 to 5.4 on the upper ring. The side bands cover only the z
     * range between them, -2.85 to 2.85, so the corners do not overlap. The lower ring is offset
     * by 0.05 on each side.
     */
    public static LayerDefinition createLayerDefinition() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The wrap is two rings around the waist, each built from front, back and side boxes.
        root.addOrReplaceChild(
                "wrap",
                CubeListBuilder.create()
                        // Upper ring: front and back bands.
                        .texOffs(0, 0)
                        .addBox(-5.4f, 8.65f, -3.4f, 10.8f, 0.75f, 0.55f)
                        .texOffs(0, 0)
                        .addBox(-5.4f, 8.65f, 2.85f, 10.8f, 0.75f, 0.55f)

                        // Upper ring: side bands.
                        .texOffs(0, 3)
                        .addBox(-5.4f, 8.65f, -2.85f, 0.55f, 0.75f, 5.7f)
                        .texOffs(0, 3)
                        .addBox(4.85f, 8.65f, -2.85f, 0.55f, 0.75f, 5.7f)

                        // Lower ring, slightly wider than the upper one.
                        .texOffs(0, 7)
                        .addBox(-5.45f, 10.05f, -3.45f, 10.9f, 0.7f, 0.55f)
                        .texOffs(0, 7)
                        .addBox(-5.45f, 10.05f, 2.9f, 10.9f, 0.7f, 0.55f)
                        .texOffs(0, 10)
                        .addBox(-5.45f, 10.05f, -2.9f, 0.55f, 0.7f, 5.8f)
                        .texOffs(0, 10)
                        .addBox(4.9f, 10.05f, -2.9f, 0.55f, 0.7f, 5.8f),
                PartPose.ZERO
        );

        // The knot cube is centred on its pivot. Its y of 9.65 sits in the gap between the upper
        // ring (8.65 to 9.4) and the lower ring (10.05 to 10.75), and its x of -5.2 puts it over
        // the right-side bands.
        final PartDefinition rightKnot = root.addOrReplaceChild(
                "right_knot",
                CubeListBuilder.create()
                        .texOffs(0, 14)
                        .addBox(-0.85f, -0.8f, -0.8f, 1.7f, 1.6f, 1.6f),
                PartPose.offset(-5.2f, 9.65f, 0.55f)
        );
        // Tail boxes start at y 0 on their pivot and extend 2.9 and 2.5 pixels away from the knot.
        // The rotations are in radians and tilt the two tails apart.
        rightKnot.addOrReplaceChild(
                "tail_front",
                CubeListBuilder.create()
                        .texOffs(8, 14)
                        .addBox(-0.38f, 0.0f, -0.38f, 0.76f, 2.9f, 0.76f),
                PartPose.offsetAndRotation(-0.3f, 0.45f, -0.2f, 0.08f, 0.0f, 0.38f)
        );
        rightKnot.addOrReplaceChild(
                "tail_back",
                CubeListBuilder.create()
                        .texOffs(12, 14)
                        .addBox(-0.36f, 0.0f, -0.36f, 0.72f, 2.5f, 0.72f),
                PartPose.offsetAndRotation(0.28f, 0.5f, 0.25f, -0.18f, 0.0f, -0.25f)
        );

        // This mirrors the right knot: the x offsets and z rotations of the knot and its tails are
        // negated, and mirror() flips the same texture regions at (0,14), (8,14) and (12,14).
        final PartDefinition leftKnot = root.addOrReplaceChild(
                "left_knot",
                CubeListBuilder.create()
                        .texOffs(0, 14)
                        .mirror()
                        .addBox(-0.85f, -0.8f, -0.8f, 1.7f, 1.6f, 1.6f),
                PartPose.offset(5.2f, 9.65f, 0.55f)
        );
        leftKnot.addOrReplaceChild(
                "tail_front",
                CubeListBuilder.create()
                        .texOffs(8, 14)
                        .mirror()
                        .addBox(-0.38f, 0.0f, -0.38f, 0.76f, 2.9f, 0.76f),
                PartPose.offsetAndRotation(0.3f, 0.45f, -0.2f, 0.08f, 0.0f, -0.38f)
        );
        leftKnot.addOrReplaceChild(
                "tail_back",
                CubeListBuilder.create()
                        .texOffs(12, 14)
                        .mirror()
                        .addBox(-0.36f, 0.0f, -0.36f, 0.72f, 2.5f, 0.72f),
                PartPose.offsetAndRotation(-0.28f, 0.5f, 0.25f, -0.18f, 0.0f, 0.25f)
        );

        // Every texOffs above must fit inside this 32 by 32 texture.
        return LayerDefinition.create(mesh, 32, 32);
    }


    @Override
    public void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector,
            final int light,
            final AvatarRenderState state,
            final float yRot,
            final float xRot
    ) {
        // The player's UUID is needed to look up the colour and to key the anchor, so the entity
        // is resolved from the client level by the render state's id.
        if (Minecraft.getInstance().level == null
                || !(Minecraft.getInstance().level.getEntity(state.id) instanceof AbstractClientPlayer player)) {
            return;
        }

        final UUID playerId = player.getUUID();
        final RopeColor activeColor = ClientRopeCache.activeColor(playerId);
        // A null colour means the player has no active rope, so neither the belt nor a waist
        // anchor is produced.
        if (activeColor == null || state.isSpectator || state.isInvisible) {
            return;
        }

        // Any main arm other than RIGHT falls to the left knot and the left connection X.
        final boolean rightHanded = state.mainArm == HumanoidArm.RIGHT;

        // The pose is pushed so that the body transform applied next is undone at the end. The
        // anchor is recorded from poseStack.last() after that transform, so its offsets follow the
        // torso. A right-handed player records (-0.378125, 0.603125, 0.034375) in body space.
        poseStack.pushPose();

        // Move into the body part's space so the belt follows the torso.
        this.getParentModel().body.translateAndRotate(poseStack);

        // Record the rope attachment point on the main-hand side of the waist.
        ClientWaistAnchorCache.record(
                playerId,
                poseStack.last(),
                rightHanded ? RIGHT_CONNECTION_X : LEFT_CONNECTION_X,
                CONNECTION_Y,
                CONNECTION_Z
        );

        // The overlay comes from the render state, so the belt shares the player's hurt tint.
        final int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
        // The wrap is drawn on every pass that gets this far, tinted with the colour's ARGB value.
        submitNodeCollector.submitModelPart(
                this.wrap,
                poseStack,
                RENDER_TYPE,
                light,
                overlay,
                null,
                activeColor.argb(),
                null
        );

        // Only the main-hand knot is drawn, so the visible knot always sits where the anchor was
        // recorded.
        final ModelPart activeKnot = rightHanded ? this.rightKnot : this.leftKnot;
        submitNodeCollector.submitModelPart(
                activeKnot,
                poseStack,
                RENDER_TYPE,
                light,
                overlay,
                null,
                activeColor.argb(),
                null
        );

        // Popping restores the stack for the layers that draw after this one.
        poseStack.popPose();
    }
}
