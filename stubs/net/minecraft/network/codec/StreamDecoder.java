// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): reads a value from a buffer; not part of the mod.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
