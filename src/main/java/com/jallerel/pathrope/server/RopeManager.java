/*
 * Runs the server side of rope routes: starting one from an anchor peg, extending a knotted one,
 * following its holder every second tick to lay sampled ground points, knotting it into an end
 * peg, and removing it with a refund of its spools. Each route lives in the level's RopeSavedData,
 * and the player's held route id is kept in ActiveRopeAttachments. Changes are marked dirty and
 * pushed to clients through PathRopeNetwork. Many entry points call configure first so the route's
 * length limits follow the current config. Ownership checks through mayOperate gate extending an
 * existing route, peg interactions and peg breaking.
 */
package com.jallerel.pathrope.server;

import com.jallerel.pathrope.attachment.ActiveRopeAttachments;
import com.jallerel.pathrope.config.PathRopeCommonConfig;
import com.jallerel.pathrope.content.block.RopePegBlock;
import com.jallerel.pathrope.content.item.PathRopeItem;
import com.jallerel.pathrope.data.RopeColor;
import com.jallerel.pathrope.data.RopePoint;
import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeSavedData;
import com.jallerel.pathrope.network.PathRopeNetwork;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.registry.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RopeManager {
    /**
     * Largest allowed distance, in blocks, between the route's last point and a new sample; a
     * bigger jump knots the rope instead of stretching it.
     */
    private static final double MAX_NORMAL_STEP = 8.0D;
    /**
     * tickPlayer samples only when tickCount is a multiple of this, which gives 10 samples per
     * second at 20 ticks per second.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 2;
    /**
     * Half-width of the rope in lineClear: two extra rays run this far to each side of the centre
     * ray.
     */
    private static final double ROPE_COLLISION_RADIUS = 0.04D;
    /**
     * Every collision ray is raised by this amount above its points, which sampleGroundPoint
     * already places 0.055 above the surface.
     */
    private static final double COLLISION_Y_LIFT = 0.04D;

    private RopeManager() {
    }

    /**
     * Either resumes a knotted route whose endpoint is the clicked block, adding one roll of the
     * held color, or, on a click on a top face, creates a new route anchored in the block above.
     * It fails if the stack is no rope item, the player already holds a route, or a limit is
     * reached.
     */
    public static InteractionResult startOrExtend(ServerPlayer player, BlockPos clickedPos, Direction clickedFace, ItemStack ropeStack) {
        ServerLevel level = player.level();
        RopeSavedData data = RopeSavedData.get(level);
        if (!(ropeStack.getItem() instanceof PathRopeItem ropeItem)) {
            return InteractionResult.FAIL;
        }

        RopeColor spoolColor = ropeItem.color();
        // A player may hold only one route at a time, and the attachment carries its id.
        if (ActiveRopeAttachments.get(player).isPresent()) {
            tell(player, "message.pathrope.already_active");
            return InteractionResult.FAIL;
        }
        // Only a route that is not currently being laid can be picked up again from its endpoint.
        Optional<RopeRoute> endpoint = data.atEndpoint(clickedPos).filter(candidate -> !candidate.active());
        if (endpoint.isPresent()) {
            RopeRoute route = endpoint.get();
            configure(route);
            if (!mayOperate(player, route)) {
                return InteractionResult.FAIL;
            }
            // The config cap is checked first, and addRoll may still refuse; both cases give the
            // same message and consume nothing.
            if (route.investedRolls() >= PathRopeCommonConfig.MAX_SPOOLS_PER_ROUTE.getAsInt() || !route.addRoll(spoolColor)) {
                tell(player, "message.pathrope.max_rolls");
                return InteractionResult.FAIL;
            }

            consumeOne(player, ropeStack);
            // The endpoint peg goes away because the rope continues from it. When the endpoint is
            // the anchor, that peg stays, and a block that is no peg is left.
            if (!route.anchor().equals(clickedPos) && level.getBlockState(clickedPos).is(ModBlocks.ROPE_PEG.get())) {
                level.removeBlock(clickedPos, false);
            }
            playRopeEffect(level, clickedPos, SoundEvents.LEAD_BREAK);
            // Binding the route id to the player lets tickPlayer extend it from the next sample
            // on.
            ActiveRopeAttachments.set(player, route.id());
            // Marks the saved data dirty so the added roll is saved.
            data.changed();
            syncChanged(level, player, route);
            return InteractionResult.SUCCESS;
        }

        // A new route can only start from a click on a block's top face.
        if (clickedFace != Direction.UP) {
            return InteractionResult.FAIL;
        }
        BlockPos anchorPos = clickedPos.above();
        BlockState support = level.getBlockState(clickedPos);
        // The anchor peg needs a sturdy top face under it and a replaceable block in its own spot.
        if (!support.isFaceSturdy(level, clickedPos, Direction.UP) || !level.getBlockState(anchorPos).canBeReplaced()) {
            tell(player, "message.pathrope.invalid_anchor");
            return InteractionResult.FAIL;
        }
        // Caps how many routes one creator may own, as counted by the saved data.
        if (data.countCreatedBy(player.getUUID()) >= PathRopeCommonConfig.MAX_ROUTES_PER_CREATOR.getAsInt()) {
            tell(player, "message.pathrope.too_many_routes");
            return InteractionResult.FAIL;
        }

        // The first point sits at the centre of the anchor block, 0.18 above its floor; for
        // example, anchor (10, 64, -3) gives (10.5, 64.18, -2.5).
        Vec3 start = new Vec3(anchorPos.getX() + 0.5D, anchorPos.getY() + 0.18D, anchorPos.getZ() + 0.5D);
        RopeRoute route = new RopeRoute(UUID.randomUUID(), player.getUUID(), anchorPos, start, spoolColor);
        // Limits are set before the route is stored and before its first sample is appended.
        configure(route);
        data.put(route);
        level.setBlock(anchorPos, coloredPeg(spoolColor), Block.UPDATE_ALL);
        playRopeEffect(level, anchorPos, SoundEvents.LEAD_TIED);
        consumeOne(player, ropeStack);
        ActiveRopeAttachments.set(player, route.id());
        syncChanged(level, player, route);
        return InteractionResult.SUCCESS;
    }

    /**
     * Handles use on a peg. An anchor peg removes the whole route and refunds its rolls to the
     * player. The endpoint of a route still being laid knots it there, and the endpoint of a
     * knotted route gives PASS.
     */
    public static InteractionResult interactPeg(ServerPlayer player, BlockPos pos, boolean endpointHint) {
        ServerLevel level = player.level();
        RopeSavedData data = RopeSavedData.get(level);
        Optional<RopeRoute> anchor = data.atAnchor(pos);
        Optional<RopeRoute> endpoint = data.atEndpoint(pos);
        // When one block is the anchor of one route and the endpoint of another, the anchor's
        // route is used.
        Optional<RopeRoute> found = anchor.isPresent() ? anchor : endpoint;
        if (found.isEmpty() || !mayOperate(player, found.get())) {
            return InteractionResult.FAIL;
        }

        RopeRoute route = found.get();
        configure(route);
        if (anchor.isPresent()) {
            removeAndRefund(level, data, route, player, pos, true);
            tell(player, "message.pathrope.recovered");
            return InteractionResult.SUCCESS;
        }

        if (route.active()) {
            knot(level, player, route, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public static boolean isEndpoint(ServerLevel level, BlockPos pos) {
        return RopeSavedData.get(level).atEndpoint(pos).isPresent();
    }

    public static boolean isAnchor(ServerLevel level, BlockPos pos) {
        return RopeSavedData.get(level).atAnchor(pos).isPresent();
    }

    /**
     * A block that belongs to no route may always be broken; otherwise only a player allowed by
     * mayOperate may break it, and a refused server player is told why.
     */
    public static boolean mayBreakPeg(ServerLevel level, BlockPos pos, Player player) {
        RopeSavedData data = RopeSavedData.get(level);
        Optional<RopeRoute> route = data.atAnchor(pos);
        if (route.isEmpty()) {
            route = data.atEndpoint(pos);
        }
        return route.isEmpty() || mayOperate(player, route.get());
    }

    /**
     * Removes the route of a destroyed peg and refunds its rolls at that spot, but only when the
     * breaker may operate it; otherwise the route data stays.
     */
    public static void onPegDestroyed(ServerLevel level, BlockPos pos, Player breaker) {
        RopeSavedData data = RopeSavedData.get(level);
        Optional<RopeRoute> route = data.atAnchor(pos);
        if (route.isEmpty()) {
            route = data.atEndpoint(pos);
        }
        if (route.isEmpty() || !mayOperate(breaker, route.get())) {
            return;
        }

        // Passing false leaves the block at pos alone, since it is already being destroyed; the
        // route's other peg is still removed.
        removeAndRefund(level, data, route.get(), breaker, pos, false);
    }

    /**
     * Runs for every player tick. On every second tick, for a player holding a route, it samples
     * the ground under them and appends that point. It knots the rope when the player jumped too
     * far or the length ran out.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (player.tickCount % SAMPLE_INTERVAL_TICKS != 0) {
            return;
        }

        Optional<UUID> activeId = ActiveRopeAttachments.get(player);
        if (activeId.isEmpty()) {
            return;
        }

        ServerLevel level = player.level();
        RopeSavedData data = RopeSavedData.get(level);
        Optional<RopeRoute> found = data.route(activeId.get());
        // A missing or already knotted route means the attachment is stale, so it is cleared.
        if (found.isEmpty() || !found.get().active()) {
            ActiveRopeAttachments.clear(player);
            return;
        }

        RopeRoute route = found.get();
        configure(route);
        Vec3 sample = sampleGroundPoint(level, player);
        // Example: a last point at (0, 64, 0) and a sample at (9, 64, 0) are 9 apart, over the
        // limit of 8, so the rope is knotted near the last point.
        if (route.lastPoint().distanceTo(sample) > MAX_NORMAL_STEP) {
            knot(level, player, route, BlockPos.containing(route.lastPoint()));
            tell(player, "message.pathrope.teleport_knotted");
            return;
        }

        RopeRoute.AppendResult result = appendSample(level, player, route, sample);
        if (result == RopeRoute.AppendResult.LENGTH_EXHAUSTED) {
            knot(level, player, route, BlockPos.containing(route.lastPoint()));
            tell(player, "message.pathrope.length_exhausted");
        } else if (result == RopeRoute.AppendResult.APPENDED || result == RopeRoute.AppendResult.SHORTENED) {
            data.changed();
            syncChanged(level, player, route);
        }
    }

    /**
     * Knots the held route on top of supportPos when the peg spot is within 6 blocks of the player
     * (36 squared), the support's top is sturdy and the spot is replaceable. Otherwise it returns
     * false and changes nothing.
     */
    public static boolean knotAtGround(ServerPlayer player, BlockPos supportPos) {
        Optional<UUID> id = ActiveRopeAttachments.get(player);
        if (id.isEmpty()) {
            return false;
        }

        ServerLevel level = player.level();
        RopeSavedData data = RopeSavedData.get(level);
        Optional<RopeRoute> found = data.route(id.get());
        if (found.isEmpty()) {
            return false;
        }

        BlockPos pegPos = supportPos.above();
        if (player.distanceToSqr(Vec3.atCenterOf(pegPos)) > 36.0D
                || !level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.UP)
                || !level.getBlockState(pegPos).canBeReplaced()) {
            return false;
        }

        knot(level, player, found.get(), pegPos);
        return true;
    }

    /**
     * Knots the player's held route wherever its saved data is found, looking in every server
     * level, since that may not be the player's current level. If no level has it, the attachment
     * is cleared.
     */
    public static void knotActive(ServerPlayer player) {
        Optional<UUID> id = ActiveRopeAttachments.get(player);
        if (id.isEmpty()) {
            return;
        }
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            Optional<RopeRoute> found = RopeSavedData.get(level).route(id.get());
            if (found.isPresent()) {
                configure(found.get());
                knot(level, player, found.get(), BlockPos.containing(found.get().lastPoint()));
                return;
            }
        }
        ActiveRopeAttachments.clear(player);
    }

    /**
     * Brings one player up to date in their level: it fixes the color of loaded pegs for every
     * route, sends routes within 96 blocks, and restores the player's held route and its status
     * from the saved data.
     */
    public static void syncPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        RopeSavedData data = RopeSavedData.get(level);
        for (RopeRoute route : data.routes()) {
            configure(route);
            refreshLoadedPegColors(level, route);
            if (isWithinSyncRange(player, route)) {
                PathRopeNetwork.sendRoute(player, route);
            }
        }
        data.activeFor(player.getUUID()).ifPresent(route -> {
            ActiveRopeAttachments.set(player, route.id());
            PathRopeNetwork.sendStatus(player, route);
        });
    }

    /**
     * Pegs are removed only in loaded chunks, and other blocks at the route's ends are left.
     * Returns false for an unknown id. A null actor gets every refund dropped as items.
     */
    public static boolean delete(ServerLevel level, UUID id, Player actor, boolean refund) {
        RopeSavedData data = RopeSavedData.get(level);
        RopeRoute route = data.remove(id);
        if (route == null) {
            return false;
        }

        if (level.isLoaded(route.anchor()) && level.getBlockState(route.anchor()).is(ModBlocks.ROPE_PEG.get())) {
            level.removeBlock(route.anchor(), false);
        }
        // An endpoint equal to the anchor was already handled by the check above.
        if (!route.endpoint().equals(route.anchor()) && level.isLoaded(route.endpoint())
                && level.getBlockState(route.endpoint()).is(ModBlocks.ROPE_PEG.get())) {
            level.removeBlock(route.endpoint(), false);
        }
        if (refund) {
            refundRolls(level, actor, route.rollColors(), route.anchor());
        }
        // Any player still holding this route loses it, and clients are told to drop it.
        clearRouteFromPlayers(level.getServer(), id);
        PathRopeNetwork.broadcastRemoved(level, id);
        return true;
    }

    /**
     * Ties the route down at a spot found near requestedPos and releases it from the player. A peg
     * in the route's current color is placed there unless the spot is the anchor or is not
     * replaceable.
     */
    private static void knot(ServerLevel level, ServerPlayer player, RopeRoute route, BlockPos requestedPos) {
        BlockPos pegPos = findPegPosition(level, requestedPos);
        route.knot(pegPos);
        RopeSavedData.get(level).changed();
        ActiveRopeAttachments.clear(player);
        // The anchor already has its peg, so a rope knotted back at its anchor places nothing new.
        if (!pegPos.equals(route.anchor()) && level.getBlockState(pegPos).canBeReplaced()) {
            level.setBlock(pegPos, coloredPeg(route.currentColor()), Block.UPDATE_ALL);
        }
        playRopeEffect(level, pegPos, SoundEvents.LEAD_TIED);
        syncChanged(level, player, route);
        tell(player, "message.pathrope.knotted");
    }

    /**
     * Searches square rings of radius 0, 1 and 2 around near. In each column it tries heights from
     * one above near down to five below, and returns the first replaceable block with a sturdy top
     * face under it. If none is found, it falls back to near itself.
     */
    private static BlockPos findPegPosition(ServerLevel level, BlockPos near) {
        for (int radius = 0; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips interior cells so each radius visits only its ring: radius 1 gives 8
                    // cells and radius 2 gives 16.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    for (int dy = 1; dy >= -5; dy--) {
                        // The target is near offset by (dx, dy, dz), so dy = 1 tests one block
                        // above near and dy = -5 tests five below.
                        BlockPos support = near.offset(dx, dy - 1, dz);
                        BlockPos target = support.above();
                        if (level.getBlockState(target).canBeReplaced()
                                && level.getBlockState(support).isFaceSturdy(level, support, Direction.UP)) {
                            return target;
                        }
                    }
                }
            }
        }
        return near.immutable();
    }

    /**
     * Deletes a route and its pegs and hands back its rolls at dropPos. removeTriggerPeg false
     * means the block at dropPos is being broken elsewhere, so it is not removed here.
     */
    private static void removeAndRefund(ServerLevel level, RopeSavedData data, RopeRoute route, Player player, BlockPos dropPos, boolean removeTriggerPeg) {
        data.remove(route.id());
        // Only blocks that are still rope pegs are removed, so a peg replaced by another block
        // stays as it is.
        if ((removeTriggerPeg || !route.anchor().equals(dropPos)) && level.getBlockState(route.anchor()).is(ModBlocks.ROPE_PEG.get())) {
            level.removeBlock(route.anchor(), false);
        }
        // An endpoint equal to the anchor was handled above.
        if (!route.endpoint().equals(route.anchor()) && (removeTriggerPeg || !route.endpoint().equals(dropPos))
                && level.getBlockState(route.endpoint()).is(ModBlocks.ROPE_PEG.get())) {
            level.removeBlock(route.endpoint(), false);
        }
        refundRolls(level, player, route.rollColors(), dropPos);
        if (removeTriggerPeg) {
            playRopeEffect(level, dropPos, SoundEvents.LEAD_BREAK);
        }
        clearRouteFromPlayers(level.getServer(), route.id());
        PathRopeNetwork.broadcastRemoved(level, route.id());
    }

    /**
     * Groups the roll colors into one stack per color, in RopeColor.ORDERED order; colors A, B, A
     * give a stack of two A and a stack of one B.
     */
    private static void refundRolls(ServerLevel level, Player player, List<RopeColor> colors, BlockPos dropPos) {
        Map<RopeColor, Integer> counts = new EnumMap<>(RopeColor.class);
        colors.forEach(rollColor -> counts.merge(rollColor, 1, Integer::sum));
        for (RopeColor color : RopeColor.ORDERED) {
            int count = counts.getOrDefault(color, 0);
            if (count <= 0) {
                continue;
            }
            ItemStack refund = new ItemStack(ModItems.item(color).get(), count);
            // addItem shrinks the stack by what fits in the inventory; the remainder, or the whole
            // stack for a null player, is dropped at dropPos.
            if (player != null) {
                player.addItem(refund);
            }
            if (!refund.isEmpty()) {
                level.addFreshEntity(new ItemEntity(level, dropPos.getX() + 0.5D, dropPos.getY() + 0.25D, dropPos.getZ() + 0.5D, refund));
            }
        }
    }

    private static BlockState coloredPeg(RopeColor color) {
        return ModBlocks.ROPE_PEG.get().defaultBlockState().setValue(RopePegBlock.COLOR, color);
    }

    /**
     * The anchor peg shows the route's initial color and the endpoint peg its current one.
     */
    private static void refreshLoadedPegColors(ServerLevel level, RopeRoute route) {
        refreshLoadedPegColor(level, route.anchor(), route.initialColor());
        if (!route.endpoint().equals(route.anchor())) {
            refreshLoadedPegColor(level, route.endpoint(), route.currentColor());
        }
    }

    private static void refreshLoadedPegColor(ServerLevel level, BlockPos pos, RopeColor color) {
        // Only loaded positions are checked, so unloaded chunks are left untouched.
        if (!level.isLoaded(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // Writes only when the color differs, which avoids needless block updates.
        if (state.is(ModBlocks.ROPE_PEG.get()) && state.getValue(RopePegBlock.COLOR) != color) {
            level.setBlock(pos, state.setValue(RopePegBlock.COLOR, color), Block.UPDATE_ALL);
        }
    }

    /**
     * Checks every online player, since any of them may hold the route.
     */
    private static void clearRouteFromPlayers(MinecraftServer server, UUID id) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ActiveRopeAttachments.get(player).filter(id::equals).isPresent()) {
                ActiveRopeAttachments.clear(player);
            }
        }
    }

    /**
     * Returns true for everyone when the config allows it; otherwise only the route's creator
     * passes and null is refused. A refused server player gets the not-owner message here, so
     * callers need not tell them.
     */
    private static boolean mayOperate(Player player, RopeRoute route) {
        if (PathRopeCommonConfig.EVERYONE_CAN_OPERATE.get()) {
            return true;
        }
        boolean allowed = player != null && player.getUUID().equals(route.creator());
        if (!allowed && player instanceof ServerPlayer serverPlayer) {
            tell(serverPlayer, "message.pathrope.not_owner");
        }
        return allowed;
    }

    /**
     * Players with instabuild keep the spool.
     */
    private static void consumeOne(ServerPlayer player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    /**
     * Picks the point to record for the player. In water or on a climbable block it is 0.15 above
     * their feet; otherwise it is just above the top of the collision shape under them.
     */
    private static Vec3 sampleGroundPoint(ServerLevel level, ServerPlayer player) {
        Vec3 position = player.position();
        if (player.isInWater() || player.onClimbable()) {
            return position.add(0.0D, 0.15D, 0.0D);
        }

        // Starts 0.08 below the feet, so a player standing on a block's top looks into that block
        // and not into the air above it.
        BlockPos support = BlockPos.containing(position.x, player.getY() - 0.08D, position.z);
        // Walks down at most four more blocks past empty collision shapes. If all are empty, the
        // last block's y + 1 is used as the top.
        for (int i = 0; i < 4 && level.getBlockState(support).getCollisionShape(level, support).isEmpty(); i++) {
            support = support.below();
        }
        VoxelShape shape = level.getBlockState(support).getCollisionShape(level, support);
        // Example: on a slab at y 64 with shape max 0.5, top is 64.5 and the sample height is
        // 64.555.
        double top = shape.isEmpty() ? support.getY() + 1.0D : support.getY() + shape.max(Direction.Axis.Y);
        return new Vec3(position.x, top + 0.055D, position.z);
    }

    /**
     * Tries the straight line from the last point first. If it is blocked, it tries two-segment
     * detours through a corner: a vertical step when heights differ by 0.15 or more, then
     * x-then-z, then z-then-x. The last detour's result is returned even when blocked.
     */
    private static RopeRoute.AppendResult appendSample(ServerLevel level, ServerPlayer player, RopeRoute route, Vec3 rawSample) {
        BiPredicate<Vec3, Vec3> clear = (from, to) -> lineClear(level, player, from, to);
        RopeRoute.AppendResult direct = route.append(rawSample, clear);
        if (direct != RopeRoute.AppendResult.BLOCKED) {
            return direct;
        }

        Vec3 from = route.lastPoint();
        Vec3 to = RopePoint.of(rawSample).toVec3();
        if (Math.abs(from.y - to.y) >= 0.15D) {
            // Going down, the corner keeps the old height above the target, so the rope runs level
            // and then drops; going up, it rises at the start and then runs level.
            Vec3 corner = from.y > to.y
                    ? new Vec3(to.x, from.y, to.z)
                    : new Vec3(from.x, to.y, from.z);
            RopeRoute.AppendResult detour = route.appendDetour(List.of(corner, to), clear);
            if (detour != RopeRoute.AppendResult.BLOCKED) {
                return detour;
            }
        }

        Vec3 xThenZ = new Vec3(to.x, from.y, from.z);
        RopeRoute.AppendResult firstTurn = route.appendDetour(List.of(xThenZ, to), clear);
        if (firstTurn != RopeRoute.AppendResult.BLOCKED) {
            return firstTurn;
        }

        Vec3 zThenX = new Vec3(from.x, from.y, to.z);
        return route.appendDetour(List.of(zThenX, to), clear);
    }

    /**
     * Treats the rope as three parallel rays, the centre line and one on each side, offset
     * horizontally at right angles by ROPE_COLLISION_RADIUS; all three must be clear.
     */
    private static boolean lineClear(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        Vec3 direction = to.subtract(from);
        // Turning (dx, dz) into (-dz, dx) gives the horizontal perpendicular; a segment along +x
        // gets an offset along +z.
        Vec3 lateral = new Vec3(-direction.z, 0.0D, direction.x);
        // A purely vertical segment has no horizontal direction, so the offset falls back to the x
        // axis.
        lateral = lateral.lengthSqr() < 1.0E-8D
                ? new Vec3(ROPE_COLLISION_RADIUS, 0.0D, 0.0D)
                : lateral.normalize().scale(ROPE_COLLISION_RADIUS);
        return rayClear(level, player, from, to)
                && rayClear(level, player, from.add(lateral), to.add(lateral))
                && rayClear(level, player, from.subtract(lateral), to.subtract(lateral));
    }

    /**
     * Clear only when a clip against block collision shapes, ignoring fluids, hits nothing between
     * the lifted ends.
     */
    private static boolean rayClear(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        HitResult hit = level.clip(new ClipContext(
                from.add(0.0D, COLLISION_Y_LIFT, 0.0D),
                to.add(0.0D, COLLISION_Y_LIFT, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        return hit.getType() == HitResult.Type.MISS;
    }

    /**
     * Sends the route to clients in the level, and its status to the holder and through
     * broadcastStatus.
     */
    private static void syncChanged(ServerLevel level, ServerPlayer player, RopeRoute route) {
        PathRopeNetwork.broadcastRoute(level, route);
        PathRopeNetwork.sendStatus(player, route);
        PathRopeNetwork.broadcastStatus(level, player, route);
    }

    /**
     * Pushes the current length per spool and the spool cap into the route each time it is
     * handled, so its limits follow the config.
     */
    private static void configure(RopeRoute route) {
        route.configureLimits(
                PathRopeCommonConfig.LENGTH_PER_SPOOL.getAsInt(),
                PathRopeCommonConfig.MAX_SPOOLS_PER_ROUTE.getAsInt()
        );
    }

    /**
     * With a null player the sound is played to everyone nearby; six poof particles appear a
     * quarter block above the block's floor.
     */
    private static void playRopeEffect(ServerLevel level, BlockPos pos, SoundEvent sound) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.8F, 1.0F);
        level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5D, pos.getY() + 0.25D, pos.getZ() + 0.5D, 6, 0.15D, 0.08D, 0.15D, 0.015D);
    }

    /**
     * Anchor and endpoint are checked first; otherwise any stored point within range also counts,
     * so a long route passing near the player is still sent.
     */
    private static boolean isWithinSyncRange(ServerPlayer player, RopeRoute route) {
        // 96 blocks, squared
        double rangeSquared = 9216.0D;
        if (player.distanceToSqr(Vec3.atCenterOf(route.anchor())) <= rangeSquared
                || player.distanceToSqr(Vec3.atCenterOf(route.endpoint())) <= rangeSquared) {
            return true;
        }
        return route.points().stream().anyMatch(point -> player.distanceToSqr(point.toVec3()) <= rangeSquared);
    }

    /**
     * Shows the translated key as an overlay message.
     */
    private static void tell(ServerPlayer player, String key) {
        player.sendOverlayMessage(Component.translatable(key));
    }
}
