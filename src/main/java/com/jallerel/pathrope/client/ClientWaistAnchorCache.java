/*
 * Per-frame record of each player's waist anchor in world space. beginWorldFrame sets the camera
 * position and enables capture. record transforms a model-space point by the given pose and adds
 * the camera position, so poses are taken as camera-relative. get returns null for players not
 * recorded this frame, and endWorldFrame clears everything and stops capture.
 */
package com.jallerel.pathrope.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;

final class ClientWaistAnchorCache {
    private static final Map<UUID, Vec3> FRAME_ANCHORS = new HashMap<>();
    private static @Nullable Vec3 frameCamera;
    private static boolean capturingWorldEntities;

    private ClientWaistAnchorCache() {
    }

    static void beginWorldFrame(final Vec3 cameraPosition) {
        FRAME_ANCHORS.clear();
        frameCamera = cameraPosition;
        capturingWorldEntities = true;
    }

    static void record(final UUID playerId, final PoseStack.Pose pose, final float modelX, final float modelY, final float modelZ) {
        // Calls outside a begin/end pair are ignored, so no anchor carries over between frames.
        if (!capturingWorldEntities || frameCamera == null) {
            return;
        }
        final Vector4f transformed = pose.pose().transform(new Vector4f(modelX, modelY, modelZ, 1.0F));
        FRAME_ANCHORS.put(playerId, frameCamera.add(transformed.x(), transformed.y(), transformed.z()));
    }

    static @Nullable Vec3 get(final UUID playerId) {
        return FRAME_ANCHORS.get(playerId);
    }

    static void endWorldFrame() {
        FRAME_ANCHORS.clear();
        frameCamera = null;
        capturingWorldEntities = false;
    }
}
