// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): DataFixerUpper's MapCodec, a type only (the mod never builds one); not part of the mod.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
