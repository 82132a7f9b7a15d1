// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a writable registry backed by maps (host-internal: register); not part of the mod.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> toLocation = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds value under id; an id or value registered twice is an error, as in the game. */
    public T register(ResourceLocation id, T value) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(value, "value");
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        }
        if (toLocation.containsKey(value)) {
            throw new IllegalStateException("Adding under '" + id + "' the value already registered as '"
                    + toLocation.get(value) + "' to registry " + key.location());
        }
        byLocation.put(id, value);
        byKey.put(ResourceKey.create(key, id), value);
        toLocation.put(value, id);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return id == null ? null : byLocation.get(id);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        return toLocation.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableSet(byKey.entrySet());
    }

    /**
     * The defaulted variant (the game's DefaultedMappedRegistry): get and getKey fall back to the
     * default entry. The bootstrap supplier returns the default value; reading the registry calls it
     * first, so a lookup initialises the class that fills the registry (Items for the item registry).
     */
    public static class Defaulted<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
        private final ResourceLocation defaultKey;
        private final Supplier<T> bootstrap;

        public Defaulted(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey, Supplier<T> bootstrap) {
            super(key);
            this.defaultKey = defaultKey;
            this.bootstrap = bootstrap;
        }

        private T defaultValue() {
            bootstrap.get();
            return super.get(defaultKey);
        }

        @Override
        public T get(@Nullable ResourceLocation id) {
            T defaultValue = defaultValue();
            T value = super.get(id);
            return value != null ? value : defaultValue;
        }

        @Override
        public ResourceLocation getKey(T value) {
            defaultValue();
            ResourceLocation id = super.getKey(value);
            return id != null ? id : defaultKey;
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            defaultValue();
            return super.containsKey(id);
        }

        @Override
        public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
            defaultValue();
            return super.entrySet();
        }
    }
}
