/*
 * Registers a /pathrope command tree, limited to gamemaster permission level, whose list, delete
 * and clear branches inspect and prune saved rope routes. Each branch works on a ServerLevel,
 * which is the source's own level unless a dimension argument is given, and reads routes from that
 * level's RopeSavedData. Every deletion goes through RopeManager.delete with the same null and
 * false arguments. Each handler returns a count as the command result: routes in the level, 1 or 0
 * for a delete, or routes cleared.
 */
package com.jallerel.pathrope.command;

import com.jallerel.pathrope.data.RopeRoute;
import com.jallerel.pathrope.data.RopeSavedData;
import com.jallerel.pathrope.registry.ModBlocks;
import com.jallerel.pathrope.server.RopeManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class RopeCommands {
    private RopeCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // list and clear each have two executes, a bare one using the level the command was run in
        // and one taking a dimension argument; delete has no dimension form because it searches
        // every level.
        dispatcher.register(Commands.literal("pathrope")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("list")
                        .executes(context -> list(context.getSource(), context.getSource().getLevel()))
                        .then(Commands.argument("dimension", DimensionArgument.dimension())
                                .executes(context -> list(
                                        context.getSource(),
                                        DimensionArgument.getDimension(context, "dimension"))))
                )
                .then(Commands.literal("delete")
                        .then(Commands.argument("uuid", StringArgumentType.word())
                                .executes(context -> delete(context.getSource(), StringArgumentType.getString(context, "uuid"))))
                )
                .then(Commands.literal("clear")
                        .executes(context -> clear(context.getSource(), context.getSource().getLevel()))
                        .then(Commands.argument("dimension", DimensionArgument.dimension())
                                .executes(context -> clear(
                                        context.getSource(),
                                        DimensionArgument.getDimension(context, "dimension"))))
                ));
    }

    /**
     * Prints a header with the total route count, then at most 20 route lines, then a count of the
     * rest; it returns the total, not the number of lines printed.
     */
    private static int list(CommandSourceStack source, ServerLevel level) {
        RopeSavedData data = RopeSavedData.get(level);
        source.sendSuccess(() -> Component.literal("Path Rope routes in " + level.dimension().identifier()
                + ": " + data.routes().size()), false);
        int shown = 0;
        for (RopeRoute route : data.routes()) {
            // shown is compared before it is incremented, so routes 0 through 19 print and the
            // 21st triggers the break; with 25 routes, 20 lines print and the tail message reports
            // 5 more.
            if (shown++ >= 20) {
                break;
            }
            // Locale.ROOT keeps a dot as the decimal separator whatever the server locale is;
            // total length keeps one decimal and max length none, giving text like 37.5/1024.
            source.sendSuccess(() -> Component.literal(route.id()
                    + " creator=" + route.creator()
                    + " length=" + String.format(Locale.ROOT, "%.1f", route.totalLength())
                    + "/" + String.format(Locale.ROOT, "%.0f", route.maxLength())
                    + " active=" + route.active()), false);
        }
        if (data.routes().size() > 20) {
            source.sendSuccess(() -> Component.literal("... " + (data.routes().size() - 20) + " more"), false);
        }
        return data.routes().size();
    }

    private static int delete(CommandSourceStack source, String rawId) {
        UUID id;
        try {
            // A string that is not a valid UUID is rejected here with result 0 before any level is
            // touched.
            id = UUID.fromString(rawId);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Invalid route UUID: " + rawId));
            return 0;
        }

        // Levels are tried in the server's iteration order, and the loop stops at the first level
        // where RopeManager.delete reports success, so one call removes at most one route.
        for (ServerLevel level : source.getServer().getAllLevels()) {
            if (RopeManager.delete(level, id, null, false)) {
                source.sendSuccess(() -> Component.literal("Deleted route " + id + " from "
                        + level.dimension().identifier()), true);
                return 1;
            }
        }
        // Reached only when no level reported a deletion.
        source.sendFailure(Component.literal("No route found for " + id));
        return 0;
    }

    /**
     * Removes routes whose anchor is loaded but no longer holds a rope peg.
     * Routes anchored in unloaded chunks are skipped.
     */
    private static int clear(CommandSourceStack source, ServerLevel level) {
        // Matching ids are gathered into a separate list first, so the stream over routes() has
        // finished before any RopeManager.delete call runs.
        ArrayList<UUID> ids = new ArrayList<>();
        // isLoaded is filtered before getBlockState, so the peg test never reads a block in an
        // unloaded chunk.
        RopeSavedData.get(level).routes().stream()
                .filter(route -> level.isLoaded(route.anchor()))
                .filter(route -> !level.getBlockState(route.anchor()).is(ModBlocks.ROPE_PEG.get()))
                .forEach(route -> ids.add(route.id()));
        // The boolean from each delete is ignored, so the reported and returned count is the
        // number of ids collected, not the number confirmed removed.
        ids.forEach(id -> RopeManager.delete(level, id, null, false));
        source.sendSuccess(() -> Component.literal("Cleared " + ids.size() + " orphaned routes from "
                + level.dimension().identifier()), true);
        return ids.size();
    }
}
