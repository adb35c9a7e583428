/*
 * Wires the mod's client side into Forge: registers rope model events, empties the client rope
 * cache on logout, and adds a frame pass that extracts rope data while the frame graph is built,
 * then submits it when the pass runs.
 */
package com.jallerel.pathrope.client;

import com.mojang.blaze3d.framegraph.FramePass;

import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

public final class ForgeClientBootstrap {
    private ForgeClientBootstrap() {}

    public static void register() {
        ClientRopeModelEvents.register();
        // Clearing on logout keeps cached ropes from one session out of the next.
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> ClientRopeCache.clear());
        AddFramePassEvent.BUS.addListener(ForgeClientBootstrap::registerRopePass);
    }

    private static void registerRopePass(AddFramePassEvent event) {
        event.addPass(Identifier.fromNamespaceAndPath("pathrope", "world_rope"), new FramePassManager.PassDefinition() {
            @Override
            public void extracts(LevelTargetBundle targets, FramePass pass) {
                // Declaring the main target as read and written ties this pass to it in the frame
                // graph.
                pass.readsAndWrites(targets.main);
                RopeWorldRenderer.extract();
            }

            @Override
            public void executes(LevelRenderState state) {
                RopeWorldRenderer.submit();
            }
        });
    }
}
