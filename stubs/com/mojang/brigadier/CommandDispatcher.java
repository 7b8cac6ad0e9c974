// Stand-in for brigadier's CommandDispatcher (written for this mod's build): holds the registered
// command trees, runs a typed line (without its slash) for a source, and lists the suggestions for a
// partial line. Nodes whose requirement the source fails are neither run nor suggested.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        // A node of the same name is replaced here; brigadier's addChild merges the new node into
        // the old one instead, keeping the old children.
        root.getArguments().removeIf(node -> node.getName().equals(command.getName()));
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        while (true) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source)
                        && child.read(input.substring(pos, child.end(input, pos)), context)) {
                    next = child;
                    break;
                }
            }
            if (next == null) throw unknown(input, pos);
            node = next;
            pos = node.end(input, pos);
            if (pos == input.length()) {
                if (node.getCommand() == null) throw unknown(input, pos);
                return node.getCommand().run(context);
            }
            pos++; // the space between two words
        }
    }

    /**
     * This takes the raw line; brigadier's method takes the ParseResults from parse(input,
     * source).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        List<String> found = new ArrayList<>();
        while (node != null) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                int end = child.end(input, pos);
                if (end == input.length()) {
                    // The word being typed: each node offers what it would take.
                    found.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, pos)).join().getList());
                } else if (next == null && child.read(input.substring(pos, end), context)) {
                    next = child;
                }
            }
            if (next != null) pos = next.end(input, pos) + 1;
            node = next;
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private static CommandSyntaxException unknown(String input, int pos) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input.substring(0, pos) + "<--[HERE]");
    }
}
