// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): NeoForge's item handler (numbered item slots); not part of the mod.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    ItemStack getStackInSlot(int slot);
}
