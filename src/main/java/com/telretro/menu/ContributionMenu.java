/*
 * Menu for handing items to the active server request: slot 0 is a deposit slot, slots 1 to 27 the
 * player's main inventory and 28 to 36 the hotbar. Nothing is processed while the menu is open;
 * when it closes on the server, the deposit stack goes to ServerRequestManager.contribute, any
 * part not accepted goes back to the player's inventory, and the player is told the outcome in
 * chat.
 */
package com.telretro.menu;

import com.telretro.registry.ModMenuTypes;
import com.telretro.request.ServerRequestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class ContributionMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    /**
     * Lives only as long as the menu; whatever it holds at close is contributed or returned by
     * processDeposit.
     */
    private final ItemStackHandler depositHandler = new ItemStackHandler(1); // Slot inside menu for visual feedback and easy return

    public ContributionMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.CONTRIBUTION_MENU.get(), containerId);
        this.pos = pos;

        // 1 slot for an item to contribute
        this.addSlot(new SlotItemHandler(depositHandler, 0, 80, 44));

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows, and 0 to 8 are the hotbar added
                // below; rows sit 18 pixels apart.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 102 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, 160));
        }
    }

    public ContributionMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);

        // Only the server copy acts, so the deposit is counted once and not also by the client
        // menu.
        if (!player.level().isClientSide() && player instanceof ServerPlayer sPlayer) {
            ItemStack stack = depositHandler.getStackInSlot(0);
            if (!stack.isEmpty()) {
                processDeposit(sPlayer, stack);
            }
        }
    }

    public void processDeposit(ServerPlayer player, ItemStack stack) {
        ServerRequestManager mgr = ServerRequestManager.get(player.server);
        // With no active request the whole stack goes back.
        if (!mgr.isRequestActive()) {
            player.getInventory().placeItemBackInInventory(stack);
            depositHandler.setStackInSlot(0, ItemStack.EMPTY);
            return;
        }

        int accepted = mgr.contribute(player.server, player, stack.getItem(), stack.getCount());
        // Zero or fewer accepted means the item is not wanted, so the whole stack is returned.
        if (accepted <= 0) {
            player.getInventory().placeItemBackInInventory(stack);
            player.sendSystemMessage(Component.literal("§c[Exchange] That item isn't what's being requested right now."));
        } else {
            // E.g. 64 deposited with 40 accepted returns a copy of 24.
            int leftover = stack.getCount() - accepted;
            if (leftover > 0) {
                ItemStack ret = stack.copy();
                ret.setCount(leftover);
                player.getInventory().placeItemBackInInventory(ret);
                player.sendSystemMessage(Component.literal(
                    "§a[Exchange] Contributed §f" + accepted + "§a. "
                    + "§f" + leftover + " §areturned (quota met)."));
            } else {
                player.sendSystemMessage(Component.literal(
                    "§a[Exchange] Contributed §f" + accepted + "§a. Thanks."));
            }
        }
        // Cleared on every path, including the early return above, so the stack cannot be returned
        // or contributed twice.
        depositHandler.setStackInSlot(0, ItemStack.EMPTY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing into or out of the deposit slot.
        return ItemStack.EMPTY;
    }

    public BlockPos getPos() { return pos; }
}
