// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a deferred item entry (a holder typed for items); not part of the mod.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }
}
