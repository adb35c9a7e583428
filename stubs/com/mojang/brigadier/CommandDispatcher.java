// Stand-in for Brigadier's CommandDispatcher: walks the registered tree word by word and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (int i = 0; i < words.length; i++) {
            node = child(node, words[i], source, arguments);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + input + "<--[HERE]");
            }
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + input + "<--[HERE]");
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> child(CommandNode<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        List<CommandNode<S>> visible = node.children.stream().filter(child -> child.requirement.test(source)).toList();
        for (CommandNode<S> child : visible) {
            if (child.argument == null && child.name.equals(word)) {
                return child;
            }
        }
        // Only the first visible argument child is tried, and a parse failure ends the command,
        // unlike Brigadier, which tries each matching child and keeps the best parse.
        for (CommandNode<S> child : visible) {
            if (child.argument != null) {
                arguments.put(child.name, child.argument.parse(word));
                return child;
            }
        }
        return null;
    }
}
