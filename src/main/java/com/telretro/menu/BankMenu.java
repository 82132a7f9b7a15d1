/*
 * Bank screen menu with no item slots: it only carries a balance, a transaction list and pending
 * item stacks that callers set and the screen reads, and it stays valid while the player is near
 * the bank block.
 */
package com.telretro.menu;

import com.telretro.data.Transaction;
import com.telretro.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class BankMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private long balance = 0L;
    private List<Transaction> transactions = new ArrayList<>();

    private List<ItemStack> pendingItems = new ArrayList<>();

    public BankMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.BANK_MENU.get(), containerId);
        this.pos = pos;
    }

    // Client-side constructor
    public BankMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // The block position is the only value read from the buffer.
        this(containerId, playerInv, buf.readBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the limit is 8 blocks from the block's centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    public void setBalance(long balance) { this.balance = balance; }
    public long getBalance() { return balance; }

    /**
     * Setters copy the list, so later changes to the caller's list do not reach the menu; getters
     * return the menu's own list.
     */
    public void setTransactions(List<Transaction> txs) { this.transactions = new ArrayList<>(txs); }
    public List<Transaction> getTransactions() { return transactions; }

    public void setPendingItems(List<ItemStack> items) { this.pendingItems = new ArrayList<>(items); }
    public List<ItemStack> getPendingItems() { return pendingItems; }

    public BlockPos getPos() { return pos; }
}
