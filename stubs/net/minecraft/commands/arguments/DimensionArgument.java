// Stand-in for Minecraft's DimensionArgument: a dimension id resolved to the server's level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

public final class DimensionArgument {
    private DimensionArgument() {
    }

    public static ArgumentType<Identifier> dimension() {
        // Offers no suggestions here; the game's argument suggests the server's dimension ids.
        return Identifier::parse;
    }

    public static ServerLevel getDimension(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Identifier id = context.getArgument(name, Identifier.class);
        ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) {
            throw new CommandSyntaxException("Invalid dimension: " + id);
        }
        return level;
    }
}
