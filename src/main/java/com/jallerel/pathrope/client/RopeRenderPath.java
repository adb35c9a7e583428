/*
 * Chooses the polyline a rope is drawn along between an anchor and the player's attachment point,
 * trying shapes from straightest to most bent. validate accepts a shape only if every segment
 * passes lineClear, which casts three parallel block-collider rays. An empty list means that shape
 * was blocked. slackCurveClear runs the same segment test on a sampled sagging curve, and length
 * sums a path's segment lengths.
 */
package com.jallerel.pathrope.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds rope render paths whose every segment stays clear of the client's
 * block collision shapes.
 */
final class RopeRenderPath {
    /**
     * This is the sideways half-width of the tested band: lineClear casts one ray on the line
     * itself and one on each side at this distance. COLLISION_Y_LIFT raises every ray by 0.04
     * blocks.
     */
    private static final double COLLISION_RADIUS = 0.04;
    private static final double COLLISION_Y_LIFT = 0.04;

    private RopeRenderPath() {}

    /**
     * Returns the first candidate that validates, in this order: direct, vertical dogleg, two
     * staircases, X-first, then Z-first. If the last candidate also fails, the result is empty. If
     * both points coincide, direct compacts to a single point and is returned without raycasts.
     */
    static List<Vec3> collisionSafePath(
            final ClientLevel level,
            final LocalPlayer player,
            final Vec3 anchor,
            final Vec3 playerAttachment
    ) {
        final List<Vec3> direct = validate(
                level,
                player,
                List.of(anchor, playerAttachment)
        );
        if (!direct.isEmpty()) {
            return direct;
        }

        // The vertical shapes are tried only for height differences of at least 0.15. Smaller
        // differences go straight to the horizontal doglegs.
        if (Math.abs(anchor.y - playerAttachment.y) >= 0.15) {
            // For example, an anchor at (0,5,0) and an attachment at (3,2,4) give a corner at
            // (3,5,4): a level run at the anchor's height, then a straight drop.
            final Vec3 verticalCorner = anchor.y > playerAttachment.y
                    // High anchor: travel across, then drop.
                    ? new Vec3(playerAttachment.x, anchor.y, playerAttachment.z)
                    // Low anchor: climb, then cross.
                    : new Vec3(anchor.x, playerAttachment.y, anchor.z);
            final List<Vec3> verticalDogleg = validate(
                    level,
                    player,
                    List.of(anchor, verticalCorner, playerAttachment)
            );
            if (!verticalDogleg.isEmpty()) {
                return verticalDogleg;
            }

            // Otherwise try both horizontal axis orders at the higher of the two heights.
            final double verticalTravel = Math.max(anchor.y, playerAttachment.y);
            final List<Vec3> axisClearing;
            final List<Vec3> secondAxisClearing;
            if (anchor.y > playerAttachment.y) {
                axisClearing = List.of(
                        anchor,
                        new Vec3(playerAttachment.x, verticalTravel, anchor.z),
                        new Vec3(playerAttachment.x, verticalTravel, playerAttachment.z),
                        playerAttachment
                );
                secondAxisClearing = List.of(
                        anchor,
                        new Vec3(anchor.x, verticalTravel, playerAttachment.z),
                        new Vec3(playerAttachment.x, verticalTravel, playerAttachment.z),
                        playerAttachment
                );
            } else {
                // With a low anchor, both staircases first climb straight up at the anchor, then
                // cross one axis at a time at the attachment's height.
                axisClearing = List.of(
                        anchor,
                        new Vec3(anchor.x, verticalTravel, anchor.z),
                        new Vec3(playerAttachment.x, verticalTravel, anchor.z),
                        playerAttachment
                );
                secondAxisClearing = List.of(
                        anchor,
                        new Vec3(anchor.x, verticalTravel, anchor.z),
                        new Vec3(anchor.x, verticalTravel, playerAttachment.z),
                        playerAttachment
                );
            }
            final List<Vec3> clearedPath = validate(level, player, axisClearing);
            if (!clearedPath.isEmpty()) {
                return clearedPath;
            }
            final List<Vec3> altClearedPath = validate(level, player, secondAxisClearing);
            if (!altClearedPath.isEmpty()) {
                return altClearedPath;
            }
        }

        // Fallback: a horizontal dogleg, X first, then Z first.
        final List<Vec3> xFirst = validate(
                level,
                player,
                List.of(
                        anchor,
                        new Vec3(playerAttachment.x, anchor.y, anchor.z),
                        playerAttachment
                )
        );
        if (!xFirst.isEmpty()) {
            return xFirst;
        }

        // This result is returned even when empty, which tells the caller that no candidate was
        // clear.
        return validate(
                level,
                player,
                List.of(
                        anchor,
                        new Vec3(anchor.x, anchor.y, playerAttachment.z),
                        playerAttachment
                )
        );
    }

    /**
     * Checks whether a sagging quadratic Bezier between the two points stays
     * clear of collision shapes along all of its sampled segments.
     */
    static boolean slackCurveClear(
            final ClientLevel level,
            final LocalPlayer player,
            final Vec3 anchor,
            final Vec3 attachment
    ) {
        final double distance = anchor.distanceTo(attachment);
        // Points closer than 0.001 count as clear without any raycast.
        if (distance < 0.001) {
            return true;
        }
        final double horizontal = Math.hypot(
                attachment.x - anchor.x,
                attachment.z - anchor.z
        );
        // Sag grows with horizontal distance, clamped between 0.08 and 0.24.
        final double sag = Math.max(
                0.08,
                Math.min(0.24, 0.06 + horizontal * 0.18)
        );
        // The control point sits 56% of the way toward the attachment and is lowered by sag, so
        // the curve's low point leans toward the attachment.
        final Vec3 control = anchor
                .lerp(attachment, 0.56)
                .add(0.0, -sag, 0.0);
        // A distance of 1.5 gives ceil(9.0) = 9 samples. A distance of 0.3 gives 2, raised to 5,
        // and anything above about 1.83 is capped at 12.
        final int samples = Math.max(5, Math.min(12, (int) Math.ceil(distance * 6.0)));
        Vec3 previous = anchor;
        for (int index = 1; index <= samples; index += 1) {
            final double progress = (double) index / samples;
            final double inverse = 1.0 - progress;
            // This is the quadratic Bezier formula. At the last index progress is 1, so the final
            // point equals attachment exactly and the curve's end is tested.
            final Vec3 point = anchor.scale(inverse * inverse)
                    .add(control.scale(2.0 * inverse * progress))
                    .add(attachment.scale(progress * progress));
            if (!lineClear(level, player, previous, point)) {
                return false;
            }
            previous = point;
        }
        return true;
    }

    /**
     * Lists with fewer than two points have length 0.
     */
    static double length(final List<Vec3> path) {
        double result = 0.0;
        for (int index = 1; index < path.size(); index += 1) {
            result += path.get(index - 1).distanceTo(path.get(index));
        }
        return result;
    }

    private static List<Vec3> validate(
            final ClientLevel level,
            final LocalPlayer player,
            final List<Vec3> candidate
    ) {
        final ArrayList<Vec3> compact = new ArrayList<>(candidate.size());
        for (final Vec3 point : candidate) {
            // A squared distance below 1.0E-6 means the points are less than 0.001 apart. Such a
            // point is dropped, so corners that coincide with an endpoint are not cast as
            // zero-length rays.
            if (compact.isEmpty() || compact.getLast().distanceToSqr(point) >= 1.0E-6) {
                compact.add(point);
            }
        }
        // A path with fewer than two points has no segments to test and is returned as it is. It
        // is non-empty when it holds one point.
        if (compact.size() < 2) {
            return List.copyOf(compact);
        }
        for (int index = 1; index < compact.size(); index += 1) {
            if (!lineClear(level, player, compact.get(index - 1), compact.get(index))) {
                return List.of();
            }
        }
        return List.copyOf(compact);
    }

    private static boolean lineClear(
            final ClientLevel level,
            final LocalPlayer player,
            final Vec3 from,
            final Vec3 to
    ) {
        final Vec3 across = to.subtract(from);
        // Rotating the segment 90 degrees in XZ gives a horizontal side vector. A vertical segment
        // has no XZ component, so the side falls back to +X at COLLISION_RADIUS.
        Vec3 side = new Vec3(-across.z, 0.0, across.x);
        side = side.lengthSqr() < 1.0E-8
                ? new Vec3(COLLISION_RADIUS, 0.0, 0.0)
                : side.normalize().scale(COLLISION_RADIUS);

        // The checks stop at the first blocked ray, so the centre line is always cast first.
        return rayClear(level, player, from, to)
                && rayClear(level, player, from.add(side), to.add(side))
                && rayClear(level, player, from.subtract(side), to.subtract(side));
    }

    private static boolean rayClear(
            final ClientLevel level,
            final LocalPlayer player,
            final Vec3 from,
            final Vec3 to
    ) {
        // The rays test block collision shapes only, ignore fluids, and use the player as context.
        // Both ends are raised, so the tested line sits 0.04 above the drawn one.
        final HitResult hit = level.clip(new ClipContext(
                from.add(0.0, COLLISION_Y_LIFT, 0.0),
                to.add(0.0, COLLISION_Y_LIFT, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // Only a MISS counts as clear, so any block hit anywhere along the ray rejects the
        // segment.
        return hit.getType() == HitResult.Type.MISS;
    }
}
