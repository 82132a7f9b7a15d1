// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a registry whose get returns a default value for an unknown id; not part of the mod.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    /** Never null: the default value (e.g. minecraft:air) for an unknown id. */
    @Override
    T get(ResourceLocation id);

    /** Never null: the default key for a value that is not registered. */
    @Override
    ResourceLocation getKey(T value);
}
