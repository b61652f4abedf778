/* Plain stand-in for the host, written from the mod's callers: a small working command dispatcher (register, parse, execute, complete). */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Parses by trying each usable child on a copied reader and context, keeps the branch that read
 * the whole line without errors, then runs that branch's command; unlike Brigadier, it follows no
 * redirects or forks and has no result callbacks.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(reader, parse.getContext().getNodes().isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(contextSoFar, original, errors);
        potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
        return potentials.get(0);
    }

    /** Completions for the last word of the parsed line, from the node it hangs under. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        List<CommandContextBuilder.ParsedNode<S>> nodes = parse.getContext().getNodes();
        CommandNode<S> parent = root;
        int start = 0;
        if (!nodes.isEmpty()) {
            CommandContextBuilder.ParsedNode<S> last = nodes.get(nodes.size() - 1);
            if (last.end() < input.length()) {
                parent = last.node();
                start = Math.min(input.length(), last.end() + 1);
            } else {
                parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).node() : root;
                start = last.start();
            }
        }
        CommandContext<S> context = parse.getContext().build(input);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getContext().getSource())) continue;
            try {
                // Each child's suggestions are joined at once and a child that throws is skipped,
                // so the returned future is already complete; Brigadier instead waits on all the
                // children's futures together before merging them.
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
