// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): lookup of registry entries; the provider only makes registry-aware ops; not part of the mod.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface HolderLookup<T> {
    interface Provider {
        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }
    }
}
