// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a reference to a registered value; not part of the mod.
package net.minecraft.core;

public interface Holder<T> {
    T value();
}
