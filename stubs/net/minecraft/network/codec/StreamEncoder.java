// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): writes a value to a buffer; not part of the mod.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
