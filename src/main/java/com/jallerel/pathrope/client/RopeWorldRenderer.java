/*
 * Draws rope routes in the world as camera-facing textured quads, split across two render phases.
 * extract walks each cached client route, culls pieces by configured distance and loaded chunks,
 * turns point pairs into collision-safe paths cached per route, and stores flat segments plus
 * pending tails to a holder's waist in the frame's render state. submit later reads that state,
 * resolves each tail against the waist anchor cache, and emits every quad through one custom
 * geometry submission. Texture u runs continuously along each route by accumulated length, and
 * submit always ends the waist anchor frame that extract begins.
 */
package com.jallerel.pathrope.client;

import com.jallerel.pathrope.config.PathRopeClientConfig;
import com.jallerel.pathrope.data.RopeColor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class RopeWorldRenderer {
	private static final Identifier ROPE_TEXTURE = Identifier.fromNamespaceAndPath("pathrope", "textures/entity/path_rope.png");
	private static final RenderType ROPE_RENDER_TYPE = RenderTypes.entityCutout(ROPE_TEXTURE, false);
	private static final RenderStateDataKey<RopeRenderState> RENDER_STATE_KEY =
			RenderStateDataKey.create(() -> "pathrope:rope_world_render_state");
	private static final double ROPE_HALF_WIDTH = 0.026D;
	private static final double PLAYER_CLEARANCE = 0.58D;
	/**
	 * Cached paths keyed by route id, then by the exact endpoint pair; a path computed once for a
	 * pair is reused every frame until removeProjection or clearProjectionCache drops it.
	 */
	private static final Map<UUID, Map<SegmentKey, List<Vec3>>> RENDER_PATHS = new HashMap<>();

	private RopeWorldRenderer() {}

	public static void extract(LevelExtractionContext event) {
		ClientLevel level = event.level();
		LocalPlayer localPlayer = Minecraft.getInstance().player;
		Vec3 cameraPosition = event.camera().position();
		// Begun before any early return, so a frame is open even when nothing is drawn; submit
		// closes it in its finally block.
		ClientWaistAnchorCache.beginWorldFrame(cameraPosition);
		if (localPlayer == null || ClientRopeCache.routes().isEmpty()) {
			((FabricRenderState) event.levelState()).setData(RENDER_STATE_KEY, null);
			return;
		}
		double range = PathRopeClientConfig.RENDER_DISTANCE.getAsInt();
		double rangeSquared = range * range;
		List<RopeSegment> segments = new ArrayList<>();
		List<ActiveTail> activeTails = new ArrayList<>();

		for (ClientRopeCache.ClientRoute route : ClientRopeCache.routes()) {
			Player activePlayer = null;
			Vec3 fallbackWaist = null;
			// Defaults to the last index; for an empty route this is -1, so the segment loop below
			// never runs.
			int renderedPointEnd = route.points().size() - 1;
			if (route.active() && route.activePlayer() != null && !route.points().isEmpty()) {
				activePlayer = level.getPlayerByUUID(route.activePlayer());
				if (activePlayer != null) {
					float partialTick = event.deltaTracker().getGameTimeDeltaPartialTick(!level.tickRateManager().isEntityFrozen(activePlayer));
					fallbackWaist = activePlayer.getRopeHoldPosition(partialTick);
					// With a holder present, fixed segments stop at the tail start, and the rest
					// of the route is replaced by the tail to the waist.
					renderedPointEnd = findTailStart(level, localPlayer, route.points(), fallbackWaist);
				}
			}

			// Accumulates straight-line length even for culled segments, so texture stays
			// continuous; with lengths 3 and 4, the second segment maps to distances 3 to 7.
			double textureDistance = 0.0D;
			for (int i = 1; i <= renderedPointEnd; i++) {
				Vec3 rawFirst = route.points().get(i - 1);
				Vec3 rawSecond = route.points().get(i);
				double segmentLength = rawFirst.distanceTo(rawSecond);
				double startTextureDistance = textureDistance;
				textureDistance += segmentLength;
				if (!visibleSegment(level, cameraPosition, rangeSquared, rawFirst, rawSecond))
					continue;
				List<Vec3> path = cachedPath(level, localPlayer, route.id(), rawFirst, rawSecond);
				addPathSegments(segments, path, startTextureDistance, textureDistance, route.segmentColor(i - 1));
			}

			if (activePlayer != null && fallbackWaist != null && !route.points().isEmpty()) {
				Vec3 first = route.points().get(renderedPointEnd);
				if (visibleSegment(level, cameraPosition, rangeSquared, first, fallbackWaist)) {
					// A clear slack curve needs no stored path; otherwise a collision-safe path is
					// used, and if that comes back empty no tail is added.
					boolean slack = RopeRenderPath.slackCurveClear(level, localPlayer, first, fallbackWaist);
					List<Vec3> fallbackPath = slack ? List.of() : RopeRenderPath.collisionSafePath(level, localPlayer, first, fallbackWaist);
					if (slack || !fallbackPath.isEmpty())
						activeTails.add(new ActiveTail(activePlayer.getUUID(), first, fallbackWaist, textureDistance, route.currentColor(), slack, fallbackPath));
				}
			} else if (!route.active() && !route.points().isEmpty()) {
				Vec3 rawFirst = route.points().getLast();
				// The peg connection sits 0.18 above the bottom center of the endpoint block; the
				// link is skipped when the last point is within 0.15 of it, since 0.15 squared is
				// 0.0225.
				Vec3 pegConnection = Vec3.atBottomCenterOf(route.endpoint()).add(0.0D, 0.18D, 0.0D);
				if (rawFirst.distanceToSqr(pegConnection) > 0.0225D && visibleSegment(level, cameraPosition, rangeSquared, rawFirst, pegConnection)) {
					List<Vec3> path = cachedPath(level, localPlayer, route.id(), rawFirst, pegConnection);
					addPathSegments(segments, path, textureDistance, textureDistance + RopeRenderPath.length(path), route.currentColor());
				}
			}
		}

		((FabricRenderState) event.levelState()).setData(RENDER_STATE_KEY, new RopeRenderState(cameraPosition, List.copyOf(segments), List.copyOf(activeTails)));
	}

	public static void submit(LevelRenderContext event) {
		try {
			RopeRenderState state = ((FabricRenderState) event.levelState()).getData(RENDER_STATE_KEY);
			if (state == null || state.isEmpty())
				return;
			// Tails are resolved here rather than in extract so they pick up the waist anchor
			// recorded after extraction.
			List<ResolvedTail> resolvedTails = state.activeTails().stream().map(RopeWorldRenderer::resolveTail).toList();
			PoseStack poseStack = event.poseStack();
			poseStack.pushPose();
			// Shifts world coordinates to camera-relative, so vertices can be written in world
			// space.
			poseStack.translate(-state.cameraPosition().x, -state.cameraPosition().y, -state.cameraPosition().z);
			event.submitNodeCollector().submitCustomGeometry(poseStack, ROPE_RENDER_TYPE, (pose, vertices) -> draw(vertices, pose, state, resolvedTails));
			poseStack.popPose();
		} finally {
			// Runs on early return and on exceptions too, keeping begin and end calls paired.
			ClientWaistAnchorCache.endWorldFrame();
		}
	}

	static void removeProjection(UUID routeId) {
		RENDER_PATHS.remove(routeId);
	}

	static void clearProjectionCache() {
		RENDER_PATHS.clear();
	}

	/**
	 * Prefers the anchor recorded in ClientWaistAnchorCache, falling back to the hold position
	 * sampled in extract.
	 */
	private static Vec3 waistAnchorOrFallback(ActiveTail tail) {
		Vec3 exact = ClientWaistAnchorCache.get(tail.playerId());
		return exact != null ? exact : tail.fallbackWaist();
	}

	private static ResolvedTail resolveTail(ActiveTail tail) {
		Vec3 waist = waistAnchorOrFallback(tail);
		if (!tail.slack() && !tail.fallbackPath().isEmpty()) {
			ArrayList<Vec3> path = new ArrayList<>(tail.fallbackPath());
			// Only the final path point follows the current waist; intermediate points stay as
			// computed in extract.
			path.set(path.size() - 1, waist);
			return new ResolvedTail(tail.first(), waist, tail.textureStart(), tail.color(), false, List.copyOf(path));
		}
		return new ResolvedTail(tail.first(), waist, tail.textureStart(), tail.color(), true, List.of());
	}

	private static void draw(VertexConsumer vertices, PoseStack.Pose pose, RopeRenderState state, List<ResolvedTail> resolvedTails) {
		for (RopeSegment segment : state.segments()) {
			renderSegment(vertices, pose, state.cameraPosition(), segment.first(), segment.second(), segment.textureStart(), segment.textureEnd(), segment.color());
		}
		for (ResolvedTail tail : resolvedTails) {
			if (tail.slack()) {
				renderSlackTail(vertices, pose, state.cameraPosition(), tail.first(), tail.waist(), tail.textureStart(), tail.color());
			} else {
				// Non-slack tails stretch texture over the path's own length, starting where the
				// route's texture ended.
				renderPath(vertices, pose, state.cameraPosition(), tail.path(), tail.textureStart(), tail.textureStart() + RopeRenderPath.length(tail.path()), tail.color());
			}
		}
	}

	private static List<Vec3> cachedPath(ClientLevel level, LocalPlayer player, UUID routeId, Vec3 first, Vec3 second) {
		return RENDER_PATHS.computeIfAbsent(routeId, ignored -> new HashMap<>())
				.computeIfAbsent(new SegmentKey(first, second), ignored -> RopeRenderPath.collisionSafePath(level, player, first, second));
	}

	/**
	 * A pair counts as visible if either end is within range, for example one end at 70 and the
	 * other at 10 with range 64, but both ends must be in loaded chunks.
	 */
	private static boolean visibleSegment(ClientLevel level, Vec3 cameraPosition, double rangeSquared, Vec3 first, Vec3 second) {
		if (first.distanceToSqr(cameraPosition) > rangeSquared && second.distanceToSqr(cameraPosition) > rangeSquared)
			return false;
		return level.hasChunkAt(BlockPos.containing(first)) && level.hasChunkAt(BlockPos.containing(second));
	}

	// Picks the route point from which the tail to the holder's waist starts: the last point clear of the player,
	// moved forward to the first one whose slack curve to the waist is unobstructed.
	private static int findTailStart(ClientLevel level, LocalPlayer player, List<Vec3> points, Vec3 waist) {
		double clearanceSquared = PLAYER_CLEARANCE * PLAYER_CLEARANCE;
		int preferred = 0;
		// Scans backward for the last point at least 0.58 from the waist horizontally or more than
		// 1.25 away vertically; index 0 is never tested, so preferred stays 0 when every later
		// point is near.
		for (int i = points.size() - 1; i > 0; i--) {
			Vec3 point = points.get(i);
			double dx = point.x - waist.x;
			double dz = point.z - waist.z;
			if (dx * dx + dz * dz >= clearanceSquared || Math.abs(point.y - waist.y) > 1.25D) {
				preferred = i;
				break;
			}
		}
		// Walks forward from that point to the first one whose slack curve is clear; if none is,
		// the last point is used.
		for (int i = preferred; i < points.size(); i++) {
			if (RopeRenderPath.slackCurveClear(level, player, points.get(i), waist))
				return i;
		}
		return points.size() - 1;
	}

	/**
	 * Spreads the given texture range over the path by traversed length; for range 3 to 7 and
	 * pieces of lengths 1 and 3, they map to 3 to 4 and 4 to 7.
	 */
	private static void addPathSegments(List<RopeSegment> segments, List<Vec3> path, double textureStart, double textureEnd, RopeColor color) {
		double pathLength = RopeRenderPath.length(path);
		// Paths with fewer than two points or near-zero length add nothing, which also avoids
		// dividing by zero.
		if (path.size() < 2 || pathLength < 0.000001D)
			return;
		double traversed = 0.0D;
		for (int i = 1; i < path.size(); i++) {
			Vec3 first = path.get(i - 1);
			Vec3 second = path.get(i);
			double nextTraversed = traversed + first.distanceTo(second);
			double firstTexture = textureStart + (textureEnd - textureStart) * traversed / pathLength;
			double secondTexture = textureStart + (textureEnd - textureStart) * nextTraversed / pathLength;
			segments.add(new RopeSegment(first, second, firstTexture, secondTexture, color));
			traversed = nextTraversed;
		}
	}

	/**
	 * Uses the same proportional texture mapping as addPathSegments, but emits quads directly.
	 */
	private static void renderPath(VertexConsumer vertices, PoseStack.Pose pose, Vec3 cameraPosition, List<Vec3> path, double textureStart, double textureEnd, RopeColor color) {
		double pathLength = RopeRenderPath.length(path);
		if (path.size() < 2 || pathLength < 0.000001D)
			return;
		double traversed = 0.0D;
		for (int i = 1; i < path.size(); i++) {
			Vec3 first = path.get(i - 1);
			Vec3 second = path.get(i);
			double nextTraversed = traversed + first.distanceTo(second);
			double firstTexture = textureStart + (textureEnd - textureStart) * traversed / pathLength;
			double secondTexture = textureStart + (textureEnd - textureStart) * nextTraversed / pathLength;
			renderSegment(vertices, pose, cameraPosition, first, second, firstTexture, secondTexture, color);
			traversed = nextTraversed;
		}
	}

	/**
	 * Draws a quadratic Bezier from first to waist, with the control point 56 percent of the way
	 * along and lowered by the sag.
	 */
	private static void renderSlackTail(VertexConsumer vertices, PoseStack.Pose pose, Vec3 cameraPosition, Vec3 first, Vec3 waist, double textureStart, RopeColor color) {
		double distance = first.distanceTo(waist);
		if (distance < 0.001D)
			return;
		double horizontal = Math.hypot(waist.x - first.x, waist.z - first.z);
		// Sag is 0.06 plus 0.18 per block of horizontal span, clamped to 0.08 to 0.24; a 0.5-block
		// span gives 0.15.
		double sag = Math.max(0.08D, Math.min(0.24D, 0.06D + horizontal * 0.18D));
		Vec3 control = first.lerp(waist, 0.56D).add(0.0D, -sag, 0.0D);
		// Six steps per block, clamped to 5 to 12; a distance of 1.5 gives 9 steps.
		int steps = Math.max(5, Math.min(12, (int) Math.ceil(distance * 6.0D)));
		Vec3 previous = first;
		double textureDistance = textureStart;
		for (int i = 1; i <= steps; i++) {
			double t = (double) i / steps;
			double inverse = 1.0D - t;
			Vec3 current = first.scale(inverse * inverse)
					.add(control.scale(2.0D * inverse * t))
					.add(waist.scale(t * t));
			double nextTextureDistance = textureDistance + previous.distanceTo(current);
			renderSegment(vertices, pose, cameraPosition, previous, current, textureDistance, nextTextureDistance, color);
			previous = current;
			textureDistance = nextTextureDistance;
		}
	}

	/**
	 * Builds a quad whose width lies perpendicular to both the segment and the view direction, so
	 * the rope faces the camera.
	 */
	private static void renderSegment(VertexConsumer vertices, PoseStack.Pose pose, Vec3 cameraPosition, Vec3 first, Vec3 second, double textureStart, double textureEnd, RopeColor color) {
		Vec3 direction = second.subtract(first);
		if (direction.lengthSqr() < 0.000001D)
			return;
		Vec3 midpoint = first.add(second).scale(0.5D);
		Vec3 toCamera = cameraPosition.subtract(midpoint);
		Vec3 side = direction.cross(toCamera);
		// When the segment points straight at the camera, it falls back to crossing with up; for a
		// vertical segment that is also zero, a fixed x offset is used.
		if (side.lengthSqr() < 0.000001D)
			side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
		if (side.lengthSqr() < 0.000001D)
			side = new Vec3(ROPE_HALF_WIDTH, 0.0D, 0.0D);
		else
			side = side.normalize().scale(ROPE_HALF_WIDTH);

		Vec3 firstLeft = first.subtract(side);
		Vec3 firstRight = first.add(side);
		Vec3 secondRight = second.add(side);
		Vec3 secondLeft = second.subtract(side);
		// u advances 3 per block of rope length, while v spans 0 to 1 across the width.
		float u0 = (float) (textureStart * 3.0D);
		float u1 = (float) (textureEnd * 3.0D);
		addVertex(vertices, pose, firstLeft, u0, 0.0F, color.argb());
		addVertex(vertices, pose, firstRight, u0, 1.0F, color.argb());
		addVertex(vertices, pose, secondRight, u1, 1.0F, color.argb());
		addVertex(vertices, pose, secondLeft, u1, 0.0F, color.argb());
	}

	private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vec3 position, float u, float v, int argb) {
		vertices.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
				.setColor(argb)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0)
				.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	/**
	 * Texture values are in blocks of rope length, before renderSegment scales them by 3.
	 */
	private record RopeSegment(Vec3 first, Vec3 second, double textureStart, double textureEnd, RopeColor color) {
	}

	/**
	 * Captured in extract; fallbackPath is empty when slack is true.
	 */
	private record ActiveTail(UUID playerId, Vec3 first, Vec3 fallbackWaist, double textureStart, RopeColor color, boolean slack, List<Vec3> fallbackPath) {
	}

	private record ResolvedTail(Vec3 first, Vec3 waist, double textureStart, RopeColor color, boolean slack, List<Vec3> path) {
	}

	/**
	 * Per-route cache key made of a raw segment's endpoints.
	 */
	private record SegmentKey(Vec3 first, Vec3 second) {
	}

	/**
	 * Holds immutable copies made in extract for submit to read.
	 */
	private record RopeRenderState(Vec3 cameraPosition, List<RopeSegment> segments, List<ActiveTail> activeTails) {
		boolean isEmpty() {
			return this.segments.isEmpty() && this.activeTails.isEmpty();
		}
	}
}
