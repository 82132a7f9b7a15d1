// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): NeoForge's item handler whose slots can be set directly; not part of the mod.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
