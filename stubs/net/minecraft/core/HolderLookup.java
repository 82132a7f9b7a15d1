// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): lookup of registry entries; only the type HolderLookup.Provider is used (the host passes null); not part of the mod.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
