// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a numbered set of item stacks; not part of the mod.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
