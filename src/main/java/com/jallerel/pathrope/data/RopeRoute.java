/*
 * Models one rope path as an ordered list of grid-snapped points, with one colour per edge between
 * neighbouring points. The number of rolls times the per-roll length caps the total length, and a
 * set of packed chunk coordinates records where the rope lies. Callers feed single positions to
 * append() or a whole sequence to appendDetour(), along with a predicate that says whether the
 * straight line between two positions is clear; append() may instead cut the rope back when a
 * sample retraces it. Each method that changes points or the endpoint also bumps revision and
 * rebuilds the chunk index. save() and load() convert the route to and from NBT, storing edge
 * colours as runs.
 */
package com.jallerel.pathrope.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.phys.Vec3;

public final class RopeRoute {
	/**
	 * SHORTENED means the rope was cut back and possibly extended again, IGNORED means the sample
	 * was too near the current end, and INACTIVE means appends are refused because the route is
	 * not active; BLOCKED and LENGTH_EXHAUSTED leave the route as it was.
	 */
	public enum AppendResult {
		APPENDED,
		SHORTENED,
		IGNORED,
		BLOCKED,
		LENGTH_EXHAUSTED,
		INACTIVE
	}

	public static final int LENGTH_PER_ROLL = 128;
	public static final int MAX_ROLLS = 8;
	/**
	 * Samples closer than this to the current end are dropped, so a player standing still adds no
	 * points.
	 */
	private static final double MIN_SAMPLE_DISTANCE = 0.2D;
	/**
	 * A sample within this distance of an earlier edge counts as retracing that edge.
	 */
	private static final double BACKTRACK_DISTANCE = 0.7D;

	private final UUID id;
	private final UUID creator;
	private final BlockPos anchor;
	private BlockPos endpoint;
	private boolean active;
	/**
	 * One entry per invested roll; the first is the initial colour and the last is the colour new
	 * edges receive.
	 */
	private final ArrayList<RopeColor> rollColors;
	private final ArrayList<RopePoint> points;
	/**
	 * Entry i colours the edge from points[i] to points[i+1], so the size is kept at points.size()
	 * - 1.
	 */
	private final ArrayList<RopeColor> segmentColors;
	private final HashSet<Long> chunkIndex;
	private double totalLength;
	/**
	 * Never below 1, and raised by every mutator except configureLimits.
	 */
	private long revision;
	private int lengthPerRoll = LENGTH_PER_ROLL;
	private int rollLimit = MAX_ROLLS;

	public RopeRoute(UUID id, UUID creator, BlockPos anchor, Vec3 firstPoint) {
		this(id, creator, anchor, firstPoint, RopeColor.NATURAL);
	}

	public RopeRoute(UUID id, UUID creator, BlockPos anchor, Vec3 firstPoint, RopeColor initialColor) {
		// A new route is active, has one roll and a single point, and so has no edges and zero
		// length.
		this(id, creator, anchor, anchor, true,
			new ArrayList<>(List.of(safeColor(initialColor))),
			new ArrayList<>(List.of(RopePoint.of(firstPoint))), new ArrayList<>(), 0.0D, 1L);
	}

	private RopeRoute(UUID id, UUID creator, BlockPos anchor, BlockPos endpoint, boolean active,
		ArrayList<RopeColor> rollColors, ArrayList<RopePoint> points, ArrayList<RopeColor> segmentColors,
		double totalLength, long revision) {
		this.id = id;
		this.creator = creator;
		this.anchor = anchor.immutable();
		this.endpoint = endpoint.immutable();
		this.active = active;
		this.rollColors = rollColors;
		// initialColor and currentColor call getFirst and getLast, so at least one roll must
		// exist.
		if (this.rollColors.isEmpty()) {
			this.rollColors.add(RopeColor.NATURAL);
		}
		this.rollColors.replaceAll(RopeRoute::safeColor);
		this.points = points;
		this.segmentColors = segmentColors;
		// Has to run after points is assigned, because the edge count it enforces comes from the
		// point list.
		this.normalizeSegmentColors();
		this.totalLength = Math.max(0.0D, totalLength);
		this.revision = Math.max(1L, revision);
		this.chunkIndex = new HashSet<>();
		// Reads the anchor, the endpoint and the points, so it must come after all three are set.
		this.rebuildChunkIndex();
		// A stored length of zero alongside two or more points, as from a tag with no "Length", is
		// recomputed from the geometry.
		if (this.points.size() > 1 && totalLength < 0.0001D) {
			this.recalculateLength();
		}
	}

	public UUID id() {
		return id;
	}

	public UUID creator() {
		return creator;
	}

	public BlockPos anchor() {
		return anchor;
	}

	public BlockPos endpoint() {
		return endpoint;
	}

	public boolean active() {
		return active;
	}

	public int investedRolls() {
		return rollColors.size();
	}

	public RopeColor initialColor() {
		return rollColors.getFirst();
	}

	public RopeColor currentColor() {
		return rollColors.getLast();
	}

	public List<RopeColor> rollColors() {
		return Collections.unmodifiableList(rollColors);
	}

	public List<RopeColor> segmentColors() {
		return Collections.unmodifiableList(segmentColors);
	}

	public RopeColor segmentColor(int edgeIndex) {
		// An out-of-range index falls back to the current colour instead of throwing.
		return edgeIndex >= 0 && edgeIndex < segmentColors.size() ? segmentColors.get(edgeIndex) : currentColor();
	}

	public double totalLength() {
		return totalLength;
	}

	/**
	 * For example, three rolls at the default 128 blocks give a 384-block cap.
	 */
	public double maxLength() {
		return investedRolls() * (double) lengthPerRoll;
	}

	public double remainingLength() {
		return Math.max(0.0D, maxLength() - totalLength);
	}

	public long revision() {
		return revision;
	}

	public List<RopePoint> points() {
		return Collections.unmodifiableList(points);
	}

	public Set<Long> chunkIndex() {
		return Collections.unmodifiableSet(chunkIndex);
	}

	public Vec3 lastPoint() {
		// The anchor fallback only covers an empty list, which neither constructor path produces.
		return points.isEmpty() ? Vec3.atBottomCenterOf(anchor) : points.getLast().toVec3();
	}

	/**
	 * Snaps the sample to the 1/16 grid, then tries in order: backtracking onto an earlier edge,
	 * the clearance test, the length cap, merging with a nearly straight last edge, and finally
	 * appending. After a cut-back, later refusals still return SHORTENED, because points were
	 * already removed and the new end must be recorded.
	 */
	public AppendResult append(Vec3 rawPoint, BiPredicate<Vec3, Vec3> segmentClear) {
		if (!active) {
			return AppendResult.INACTIVE;
		}
		RopePoint quantized = RopePoint.of(rawPoint);
		Vec3 next = quantized.toVec3();
		Vec3 last = lastPoint();
		// A step of 0.15 blocks from the end is IGNORED; a step of 0.25 carries on.
		if (last.distanceTo(next) < MIN_SAMPLE_DISTANCE) {
			return AppendResult.IGNORED;
		}

		int backtrackSegment = findBacktrackSegment(next, segmentClear);
		boolean shortened = backtrackSegment >= 0;
		if (shortened) {
			// findBacktrackSegment has already moved the point at the returned index onto the
			// edge; every point after it is discarded.
			while (points.size() > backtrackSegment + 1) {
				points.removeLast();
			}
			// Edge colours and length are brought back into step with the shorter point list
			// before the later checks read lastPoint and totalLength.
			trimSegmentColors();
			recalculateLength();
			if (lastPoint().distanceTo(next) < MIN_SAMPLE_DISTANCE) {
				// The sample lies on the new end, so nothing is appended; the endpoint still
				// follows the sample's block.
				endpoint = quantized.blockPos();
				revision++;
				rebuildChunkIndex();
				return AppendResult.SHORTENED;
			}
		}

		if (!segmentClear.test(lastPoint(), next)) {
			if (shortened) {
				endpoint = points.getLast().blockPos();
				revision++;
				rebuildChunkIndex();
				return AppendResult.SHORTENED;
			}
			return AppendResult.BLOCKED;
		}

		// With two rolls the cap is 256 blocks, so after 250 blocks a 7-block step gives 257 and
		// is refused.
		double proposed = totalLength + lastPoint().distanceTo(next);
		if (proposed > maxLength()) {
			if (shortened) {
				endpoint = points.getLast().blockPos();
				revision++;
				rebuildChunkIndex();
				return AppendResult.SHORTENED;
			}
			return AppendResult.LENGTH_EXHAUSTED;
		}

		// If the sample continues the last edge in almost the same direction and colour, the
		// middle point is dropped and its edge length subtracted, so a straight walk yields one
		// long edge instead of many short ones.
		if (points.size() >= 2 && canReplaceLast(next, segmentClear)) {
			RopePoint removed = points.removeLast();
			segmentColors.removeLast();
			totalLength -= points.getLast().toVec3().distanceTo(removed.toVec3());
		}

		// After a merge, lastPoint() is the point before the removed one, so this length spans the
		// whole merged edge.
		totalLength += lastPoint().distanceTo(next);
		points.add(quantized);
		segmentColors.add(currentColor());
		endpoint = quantized.blockPos();
		revision++;
		rebuildChunkIndex();
		return shortened ? AppendResult.SHORTENED : AppendResult.APPENDED;
	}

	/**
	 * All or nothing: the samples are checked and collected in a separate list, and the route
	 * changes only if every segment is clear and the combined length fits. A sample too close to
	 * the previous kept one is skipped rather than refused, and neither backtracking nor merging
	 * is tried.
	 */
	public AppendResult appendDetour(List<Vec3> rawPoints, BiPredicate<Vec3, Vec3> segmentClear) {
		if (!active) {
			return AppendResult.INACTIVE;
		}
		ArrayList<RopePoint> additions = new ArrayList<>(rawPoints.size());
		Vec3 previous = lastPoint();
		double addedLength = 0.0D;
		for (Vec3 rawPoint : rawPoints) {
			RopePoint quantized = RopePoint.of(rawPoint);
			Vec3 next = quantized.toVec3();
			double length = previous.distanceTo(next);
			if (length < MIN_SAMPLE_DISTANCE) {
				continue;
			}
			if (!segmentClear.test(previous, next)) {
				return AppendResult.BLOCKED;
			}
			additions.add(quantized);
			addedLength += length;
			previous = next;
		}
		if (additions.isEmpty()) {
			return AppendResult.IGNORED;
		}
		if (totalLength + addedLength > maxLength()) {
			return AppendResult.LENGTH_EXHAUSTED;
		}
		RopeColor color = currentColor();
		points.addAll(additions);
		for (int i = 0; i < additions.size(); i++) {
			segmentColors.add(color);
		}
		totalLength += addedLength;
		endpoint = additions.getLast().blockPos();
		revision++;
		rebuildChunkIndex();
		return AppendResult.APPENDED;
	}

	/**
	 * Returns the index of the point that becomes the new end, or -1, and moves that point onto
	 * the edge before returning. It first tests whether the sample lies back along the last edge
	 * toward its start. It then scans older edges from the newest backwards, so the most recent
	 * match wins; the edge just before the last one is never examined.
	 */
	private int findBacktrackSegment(Vec3 next, BiPredicate<Vec3, Vec3> segmentClear) {
		if (points.size() >= 2) {
			int lastIndex = points.size() - 1;
			Vec3 a = points.get(lastIndex - 1).toVec3();
			Vec3 b = points.get(lastIndex).toVec3();
			Vec3 nearest = nearestPoint(a, b, next);
			// For a last edge 5 blocks long, a sample 3 blocks from its start gives 3 + 0.2 < 5,
			// which counts as moving back.
			boolean movedBackTowardStart = next.distanceTo(a) + MIN_SAMPLE_DISTANCE < b.distanceTo(a);
			if (movedBackTowardStart && nearest.distanceTo(next) <= BACKTRACK_DISTANCE
				&& Math.abs(nearest.y - next.y) <= 0.75D && segmentClear.test(next, nearest)) {
				points.set(lastIndex, RopePoint.of(nearest));
				return lastIndex;
			}
		}
		if (points.size() < 4) {
			return -1;
		}
		for (int i = points.size() - 4; i >= 0; i--) {
			Vec3 a = points.get(i).toVec3();
			Vec3 b = points.get(i + 1).toVec3();
			Vec3 nearest = nearestPoint(a, b, next);
			if (nearest.distanceTo(next) <= BACKTRACK_DISTANCE && Math.abs(nearest.y - next.y) <= 0.75D
				&& segmentClear.test(next, nearest)) {
				points.set(i + 1, RopePoint.of(nearest));
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Decides whether the last point can be dropped so that the point before it connects straight
	 * to next. The last edge must already have the current colour, since merging across a colour
	 * change would lose that boundary.
	 */
	private boolean canReplaceLast(Vec3 next, BiPredicate<Vec3, Vec3> segmentClear) {
		if (segmentColors.isEmpty() || segmentColors.getLast() != currentColor()) {
			return false;
		}
		Vec3 a = points.get(points.size() - 2).toVec3();
		Vec3 b = points.getLast().toVec3();
		Vec3 ab = b.subtract(a);
		Vec3 bc = next.subtract(b);
		// A vector of almost zero length has no direction, so the merge is allowed.
		if (ab.lengthSqr() < 0.0001D || bc.lengthSqr() < 0.0001D) {
			return true;
		}
		// A cosine above 0.985 means a turn of under about 10 degrees; the height test passes if
		// the sample stays within 0.35 blocks of the start height or the last edge is almost flat.
		double cosine = ab.normalize().dot(bc.normalize());
		boolean similarHeight = Math.abs(next.y - a.y) < 0.35D || Math.abs(b.y - a.y) < 0.1D;
		return cosine > 0.985D && similarHeight && segmentClear.test(a, next);
	}

	/**
	 * Projects point onto segment ab with t equal to the dot product divided by the squared
	 * length, limited to 0–1 so the result stays on the segment. For a=(0,0,0), b=(4,0,0) and
	 * point=(5,0,1), t = 20/16 = 1.25 is limited to 1 and b is returned.
	 */
	private static Vec3 nearestPoint(Vec3 a, Vec3 b, Vec3 point) {
		Vec3 line = b.subtract(a);
		double lengthSquared = line.lengthSqr();
		// A segment of almost zero length returns its start.
		if (lengthSquared < 1.0E-7D) {
			return a;
		}
		double t = Math.max(0.0D, Math.min(1.0D, point.subtract(a).dot(line) / lengthSquared));
		return a.add(line.scale(t));
	}

	public boolean addRoll() {
		return addRoll(currentColor());
	}

	/**
	 * Adding a roll also sets the route active again, so a knotted route accepts appends once
	 * more. At rollLimit it returns false and changes nothing.
	 */
	public boolean addRoll(RopeColor color) {
		if (investedRolls() >= rollLimit) {
			return false;
		}
		rollColors.add(safeColor(color));
		active = true;
		revision++;
		return true;
	}

	/**
	 * Values below 1 are raised to 1. save() writes neither limit, so a loaded route keeps the
	 * defaults until this is called.
	 */
	public void configureLimits(int lengthPerRoll, int rollLimit) {
		this.lengthPerRoll = Math.max(1, lengthPerRoll);
		this.rollLimit = Math.max(1, rollLimit);
	}

	public void activate() {
		active = true;
		revision++;
	}

	/**
	 * Stops appends and moves the endpoint, which can add a chunk to the index; the points stay as
	 * they are.
	 */
	public void knot(BlockPos knotPos) {
		active = false;
		endpoint = knotPos.immutable();
		revision++;
		rebuildChunkIndex();
	}

	public void setEndpoint(BlockPos endpoint) {
		this.endpoint = endpoint.immutable();
		revision++;
		rebuildChunkIndex();
	}

	private void recalculateLength() {
		totalLength = 0.0D;
		for (int i = 1; i < points.size(); i++) {
			totalLength += points.get(i - 1).toVec3().distanceTo(points.get(i).toVec3());
		}
	}

	/**
	 * Only removes entries; used after a cut-back shortens the point list.
	 */
	private void trimSegmentColors() {
		int expected = Math.max(0, points.size() - 1);
		while (segmentColors.size() > expected) {
			segmentColors.removeLast();
		}
	}

	/**
	 * Unlike trimSegmentColors, also replaces null entries and pads missing edges with NATURAL,
	 * which matters for data coming from load.
	 */
	private void normalizeSegmentColors() {
		int expected = Math.max(0, points.size() - 1);
		while (segmentColors.size() > expected) {
			segmentColors.removeLast();
		}
		segmentColors.replaceAll(RopeRoute::safeColor);
		while (segmentColors.size() < expected) {
			segmentColors.add(RopeColor.NATURAL);
		}
	}

	private static RopeColor safeColor(RopeColor color) {
		return color == null ? RopeColor.NATURAL : color;
	}

	/**
	 * Covers the anchor's chunk, the endpoint's chunk, each point's chunk and every chunk each
	 * edge crosses in the X–Z plane; height plays no part.
	 */
	private void rebuildChunkIndex() {
		chunkIndex.clear();
		chunkIndex.add(packChunk(Math.floorDiv(anchor.getX(), 16), Math.floorDiv(anchor.getZ(), 16)));
		chunkIndex.add(packChunk(Math.floorDiv(endpoint.getX(), 16), Math.floorDiv(endpoint.getZ(), 16)));
		for (RopePoint point : points) {
			BlockPos pos = point.blockPos();
			chunkIndex.add(packChunk(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16)));
		}
		for (int i = 1; i < points.size(); i++) {
			indexSegmentChunks(points.get(i - 1).toVec3(), points.get(i).toVec3());
		}
	}

	/**
	 * Walks the chunk grid along the segment. tMaxX and tMaxZ hold the fraction of the segment at
	 * which the next X or Z chunk border is reached, and tDelta is the fraction per whole chunk;
	 * each step advances the axis whose border comes first. Going from x=14 to x=34 along X:
	 * dx=20, tMaxX=(16-14)/20=0.1, tDeltaX=0.8, and chunks 0, 1 and 2 are visited.
	 */
	private void indexSegmentChunks(Vec3 from, Vec3 to) {
		int chunkX = Math.floorDiv((int) Math.floor(from.x), 16);
		int chunkZ = Math.floorDiv((int) Math.floor(from.z), 16);
		int endX = Math.floorDiv((int) Math.floor(to.x), 16);
		int endZ = Math.floorDiv((int) Math.floor(to.z), 16);
		chunkIndex.add(packChunk(chunkX, chunkZ));

		double dx = to.x - from.x;
		double dz = to.z - from.z;
		int stepX = Double.compare(dx, 0.0D);
		int stepZ = Double.compare(dz, 0.0D);
		double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dx);
		double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dz);
		double boundaryX = stepX > 0 ? (chunkX + 1) * 16.0D : chunkX * 16.0D;
		double boundaryZ = stepZ > 0 ? (chunkZ + 1) * 16.0D : chunkZ * 16.0D;
		double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : (boundaryX - from.x) / dx;
		double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : (boundaryZ - from.z) / dz;

		// The walk ends at the end chunk or after 131072 steps.
		for (int guard = 0; (chunkX != endX || chunkZ != endZ) && guard < 131072; guard++) {
			if (tMaxX < tMaxZ) {
				chunkX += stepX;
				tMaxX += tDeltaX;
			} else if (tMaxZ < tMaxX) {
				chunkZ += stepZ;
				tMaxZ += tDeltaZ;
			} else {
				chunkX += stepX;
				chunkZ += stepZ;
				tMaxX += tDeltaX;
				tMaxZ += tDeltaZ;
			}
			chunkIndex.add(packChunk(chunkX, chunkZ));
		}
	}

	private static long packChunk(int chunkX, int chunkZ) {
		// The low 32 bits hold X and the high 32 bits hold Z; masking stops a negative X from
		// spreading sign bits into Z.
		return (chunkX & 0xffffffffL) | ((chunkZ & 0xffffffffL) << 32);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.store("Id", UUIDUtil.CODEC, id);
		tag.store("Creator", UUIDUtil.CODEC, creator);
		tag.putLong("Anchor", anchor.asLong());
		tag.putLong("Endpoint", endpoint.asLong());
		tag.putBoolean("Active", active);
		tag.putInt("Rolls", investedRolls());
		tag.putDouble("Length", totalLength);
		tag.putLong("Revision", revision);
		ListTag pointTags = new ListTag();
		for (RopePoint point : points) {
			pointTags.add(point.save());
		}
		tag.put("Points", pointTags);
		ListTag rollColorTags = new ListTag();
		for (RopeColor color : rollColors) {
			rollColorTags.add(StringTag.valueOf(color.getSerializedName()));
		}
		tag.put("RollColors", rollColorTags);
		// Edge colours are stored as runs, with an entry only where the colour changes: edges
		// [RED, RED, BLUE] become {Start 0, RED} and {Start 2, BLUE}.
		ListTag colorRuns = new ListTag();
		RopeColor previous = null;
		for (int edge = 0; edge < segmentColors.size(); edge++) {
			RopeColor color = segmentColors.get(edge);
			if (color != previous) {
				CompoundTag run = new CompoundTag();
				run.putInt("Start", edge);
				run.putString("Color", color.getSerializedName());
				colorRuns.add(run);
				previous = color;
			}
		}
		tag.put("ColorRuns", colorRuns);
		return tag;
	}

	/**
	 * Rebuilds a route from save() output and copes with missing pieces. No points gives a single
	 * point at the anchor, the roll count is limited to 1–64 with missing colours read as NATURAL,
	 * and a missing Id or Creator throws IllegalArgumentException.
	 */
	public static RopeRoute load(CompoundTag tag) {
		ArrayList<RopePoint> points = new ArrayList<>();
		ListTag pointTags = tag.getListOrEmpty("Points");
		pointTags.compoundStream().map(RopePoint::load).forEach(points::add);
		BlockPos anchor = BlockPos.of(tag.getLongOr("Anchor", BlockPos.ZERO.asLong()));
		if (points.isEmpty()) {
			points.add(RopePoint.of(Vec3.atBottomCenterOf(anchor)));
		}
		int rollCount = Math.max(1, Math.min(64, tag.getIntOr("Rolls", 1)));
		ListTag rollTags = tag.getListOrEmpty("RollColors");
		ArrayList<RopeColor> rollColors = new ArrayList<>(rollCount);
		for (int i = 0; i < rollCount; i++) {
			rollColors.add(i < rollTags.size()
				? RopeColor.bySerializedName(rollTags.getString(i).orElse("natural")) : RopeColor.NATURAL);
		}
		int edgeCount = Math.max(0, points.size() - 1);
		ArrayList<RopeColor> segmentColors = new ArrayList<>(Collections.nCopies(edgeCount, RopeColor.NATURAL));
		ListTag runTags = tag.getListOrEmpty("ColorRuns");
		ArrayList<Integer> runStarts = new ArrayList<>();
		ArrayList<RopeColor> runColors = new ArrayList<>();
		runTags.compoundStream().forEach(run -> {
			int runStart = run.getIntOr("Start", -1);
			// A run is kept only if it starts inside the edge range and after the previous kept
			// run, so runs out of order are skipped instead of overwriting earlier edges.
			if (runStart >= 0 && runStart < edgeCount && (runStarts.isEmpty() || runStart > runStarts.getLast())) {
				runStarts.add(runStart);
				runColors.add(RopeColor.bySerializedName(run.getStringOr("Color", "natural")));
			}
		});
		// Each run colours edges from its start up to the next run's start; edges before the first
		// run stay NATURAL.
		for (int runIndex = 0; runIndex < runStarts.size(); runIndex++) {
			int start = runStarts.get(runIndex);
			int end = runIndex + 1 < runStarts.size() ? runStarts.get(runIndex + 1) : edgeCount;
			for (int edge = start; edge < end; edge++) {
				segmentColors.set(edge, runColors.get(runIndex));
			}
		}
		return new RopeRoute(tag.read("Id", UUIDUtil.CODEC)
			.orElseThrow(() -> new IllegalArgumentException("Route is missing Id")),
			tag.read("Creator", UUIDUtil.CODEC)
			.orElseThrow(() -> new IllegalArgumentException("Route is missing Creator")), anchor,
			BlockPos.of(tag.getLongOr("Endpoint", anchor.asLong())), tag.getBooleanOr("Active", false),
			rollColors, points, segmentColors, tag.getDoubleOr("Length", 0.0D), tag.getLongOr("Revision", 1L));
	}
}
