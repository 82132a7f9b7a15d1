// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): Brigadier's result of parsing one command line; not part of the mod.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public CommandContext<S> getContext() { return context; }

    /** The input, with its cursor where parsing stopped. */
    public StringReader getReader() { return reader; }

    /** Why each child tried at the point where parsing stopped failed. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
}
