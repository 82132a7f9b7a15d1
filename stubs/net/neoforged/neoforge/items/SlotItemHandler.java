// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): NeoForge's menu slot over an item handler slot; not part of the mod.
package net.neoforged.neoforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;

    /** No container: this slot reads and writes the handler instead. */
    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(null, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(getContainerSlot());
    }

    /** The handler's slot is set directly (the mod's handlers are ItemStackHandlers). */
    @Override
    public void set(ItemStack stack) {
        ((ItemStackHandler) itemHandler).setStackInSlot(getContainerSlot(), stack);
    }
}
