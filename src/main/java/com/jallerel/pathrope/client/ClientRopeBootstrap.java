/*
 * Hooks the rope renderer into the client: registers model events, adds a frame pass that extracts
 * rope data each frame and then submits it, and clears rope caches when the player logs out.
 */
package com.jallerel.pathrope.client;

import com.mojang.blaze3d.framegraph.FramePass;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client-side registration for the world rope render pass.
 */
public final class ClientRopeBootstrap {
	private ClientRopeBootstrap() {
	}

	public static void register() {
		ClientRopeModelEvents.register();
		AddFramePassEvent.BUS.addListener(ClientRopeBootstrap::registerRopePass);
		// Rope caches are reset on logout.
		ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> {
			ClientRopeCache.clear();
			ClientWaistAnchorCache.endWorldFrame();
		});
	}

	private static void registerRopePass(AddFramePassEvent event) {
		event.addPass(Identifier.fromNamespaceAndPath("pathrope", "world_rope"), new FramePassManager.PassDefinition() {
			@Override
			public void extracts(LevelTargetBundle targets, FramePass pass, DeltaTracker deltaTracker) {
				// Declares read-write use of the main target so the frame graph orders this pass
				// with others that draw to it.
				targets.main = pass.readsAndWrites(targets.main);
				RopeWorldRenderer.extract(deltaTracker);
			}

			@Override
			public void executes(LevelRenderState state) {
				// Submits what extract gathered for this frame.
				RopeWorldRenderer.submit();
			}
		});
	}
}
