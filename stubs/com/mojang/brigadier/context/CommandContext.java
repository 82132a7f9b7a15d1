// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): Brigadier's command context (source, parsed arguments and nodes); not part of the mod.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    /** A node matched by the parser and the input range [start, end) it covered. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {}

    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source) {
        this.source = source;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public List<ParsedNode<S>> getNodes() { return nodes; }

    /**
     * A primitive class such as long.class always fails the isInstance check here, whereas
     * Brigadier maps it to its wrapper first.
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }

    /**
     * Brigadier's CommandContext is immutable; these setters belong to its CommandContextBuilder.
     */
    public void withArgument(String name, Object value) { arguments.put(name, value); }
    public void withNode(CommandNode<S> node, int start, int end) { nodes.add(new ParsedNode<>(node, start, end)); }
    public void withCommand(Command<S> command) { this.command = command; }
}
