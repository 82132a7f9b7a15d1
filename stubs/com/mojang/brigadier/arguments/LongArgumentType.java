// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): Brigadier's long argument with bounds; not part of the mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType extends BoundedArgumentType<Long> {
    private LongArgumentType(long minimum, long maximum) {
        super("Long", minimum, maximum);
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    Long read(StringReader reader) throws CommandSyntaxException {
        return reader.readLong();
    }
}
