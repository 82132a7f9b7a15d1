// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a player's 41 slots (36 main with 0..8 the hotbar, 4 armour, 1 offhand); not part of the mod.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int INVENTORY_SIZE = 36;
    private static final int SIZE = INVENTORY_SIZE + 4 + 1;

    private final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    /** The live stack in the slot (changing it changes the inventory); EMPTY for an empty slot. */
    @Override
    public ItemStack getItem(int slot) {
        ItemStack stack = items[slot];
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** The first main slot holding the same item with room left, or -1. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items[i], stack)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the stack into the main slots: first onto matching stacks with room, then into empty slots.
     * The argument shrinks by what went in; true only if all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot == -1) {
                return false;
            }
            ItemStack target = items[slot];
            if (target.isEmpty()) {
                int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[slot] = stack.copyWithCount(n);
                stack.shrink(n);
            } else {
                int n = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(n);
                stack.shrink(n);
            }
        }
        return true;
    }

    /** Gives the stack back to the player; whatever does not fit is dropped. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    private static boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.isEmpty()
                && ItemStack.isSameItemSameComponents(target, stack)
                && target.getCount() < target.getMaxStackSize();
    }
}
