// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the bounds check that Brigadier's number arguments share; not part of the mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A number argument in [minimum, maximum]; a value out of range is an error at its start, as in Brigadier. */
abstract class BoundedArgumentType<T extends Comparable<T>> implements ArgumentType<T> {
    private final String kind;
    private final T minimum;
    private final T maximum;

    BoundedArgumentType(String kind, T minimum, T maximum) {
        this.kind = kind;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    abstract T read(StringReader reader) throws CommandSyntaxException;

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        T result = read(reader);
        if (result.compareTo(minimum) < 0) {
            reader.setCursor(start);
            throw reader.error(kind + " must not be less than " + minimum + ", found " + result);
        }
        if (result.compareTo(maximum) > 0) {
            reader.setCursor(start);
            throw reader.error(kind + " must not be more than " + maximum + ", found " + result);
        }
        return result;
    }
}
