// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the game's built-in registries (host-internal: byKey); not part of the mod.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Only the six registries below exist here, where the game's BuiltInRegistries holds many
     * more, so byKey throws for any other key.
     */
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    // Reading ITEM first initialises Items, which registers minecraft:air, the default, and the vanilla items.
    public static final DefaultedRegistry<Item> ITEM = add(new MappedRegistry.Defaulted<>(
            Registries.ITEM, ResourceLocation.withDefaultNamespace("air"), () -> Items.AIR));
    /**
     * Nothing here ever freezes these registries, so a register call after startup still succeeds,
     * where the game's frozen registries reject it.
     */
    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    private BuiltInRegistries() {
    }

    private static <R extends Registry<?>> R add(R registry) {
        REGISTRIES.put(registry.key(), registry);
        return registry;
    }

    /** The built-in registry with this key (host-internal). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = REGISTRIES.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("No built-in registry " + key.location());
        }
        return (Registry<T>) registry;
    }
}
