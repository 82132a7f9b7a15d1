// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a container menu: its slots and the stack carried by the cursor; not part of the mod.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The menu closes: on the server, a stack still on the cursor goes back to the player. */
    public void removed(Player player) {
        if (player instanceof ServerPlayer) {
            ItemStack stack = getCarried();
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /**
     * Host-internal: a plain left click on a slot. An empty cursor picks the stack up; a carried stack is put
     * down into an empty slot, merged onto the same item, or swapped with a different one.
     */
    public void clickSlot(int slotIndex, Player player) {
        Slot slot = getSlot(slotIndex);
        ItemStack inSlot = slot.getItem();
        ItemStack held = getCarried();
        if (held.isEmpty()) {
            if (!inSlot.isEmpty()) {
                setCarried(inSlot.copy());
                slot.set(ItemStack.EMPTY);
            }
        } else if (!slot.mayPlace(held)) {
            return;
        } else if (inSlot.isEmpty()) {
            int n = Math.min(held.getCount(), slot.getMaxStackSize(held));
            slot.set(held.split(n));
            if (held.isEmpty()) {
                setCarried(ItemStack.EMPTY);
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
            int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
            int n = Math.max(0, Math.min(held.getCount(), room));
            ItemStack merged = inSlot.copyWithCount(inSlot.getCount() + n);
            held.shrink(n);
            slot.set(merged);
            if (held.isEmpty()) {
                setCarried(ItemStack.EMPTY);
            }
        } else if (held.getCount() <= slot.getMaxStackSize(held)) {
            setCarried(inSlot.copy());
            slot.set(held);
        }
    }
}
