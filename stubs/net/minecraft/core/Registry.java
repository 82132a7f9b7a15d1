// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a registry of ids to values; not part of the mod.
package net.minecraft.core;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> {
    /** The key of this registry, e.g. minecraft:item (host-internal: lets DeferredRegister match RegisterEvent). */
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    /** Registers value under id in a writable registry, as the game's Registry.register does. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (!(registry instanceof MappedRegistry<V> mapped)) {
            throw new IllegalStateException("Registry " + registry.key().location() + " is not writable");
        }
        mapped.register(id, value);
        return value;
    }
}
