// Stand-in for Brigadier's CommandNode: a literal or an argument, its children, its requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> argument;
    public final Predicate<S> requirement;
    public final Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> argument, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.argument = argument;
        this.requirement = requirement;
        this.command = command;
    }
}
