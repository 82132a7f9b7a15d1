// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): DataFixerUpper's Codec, reduced to encodeStart and parse; not part of the mod.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
