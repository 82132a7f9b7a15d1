// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): DataFixerUpper's Type, a type only (the mod passes null); not part of the mod.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
