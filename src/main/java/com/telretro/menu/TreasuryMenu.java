/*
 * Client- and server-side container menu for a treasury block that has no item slots, only loan
 * figures, the player's loans and pending collateral for display. The block position is passed in
 * directly or is the only value read from the opening buffer, and it alone decides whether the
 * menu stays open. Each other field starts at a default and is replaced through its setter; the
 * two lists are copied when set and handed out as read-only views.
 */
package com.telretro.menu;

import com.telretro.data.LoanApplication;
import com.telretro.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class TreasuryMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private long playerBalance = 0;
    private double currentEconRate = 0.03;
    private long maxLoanNoCollateral = 0;
    private long maxLoanWithCollateral = 0;
    private boolean variableAvailable = false;
    private List<LoanApplication> loans = new ArrayList<>();
    private List<ItemStack> pendingCollateral = new ArrayList<>();

    public TreasuryMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.TREASURY_MENU.get(), containerId);
        this.pos = pos;
    }

    /**
     * Reads exactly one block position from the buffer, so whatever opens this menu must write
     * that position and nothing before it.
     */
    public TreasuryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extra) {
        this(containerId, playerInventory, extra.readBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the block's
        // centre; standing 8 blocks straight out gives 64 and still passes.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    // Loan constraints
    public void setPlayerBalance(long balance) { this.playerBalance = balance; }
    public long getPlayerBalance() { return playerBalance; }

    public void setCurrentEconRate(double rate) { this.currentEconRate = rate; }
    public double getCurrentEconRate() { return currentEconRate; }

    public void setMaxLoanNoCollateral(long max) { this.maxLoanNoCollateral = max; }
    public long getMaxLoanNoCollateral() { return maxLoanNoCollateral; }

    public void setMaxLoanWithCollateral(long max) { this.maxLoanWithCollateral = max; }
    public long getMaxLoanWithCollateral() { return maxLoanWithCollateral; }

    public void setVariableAvailable(boolean v) { this.variableAvailable = v; }
    public boolean isVariableAvailable() { return variableAvailable; }

    /**
     * Copies the incoming list so later changes by the caller do not reach the menu, while the
     * getter's view stops readers from writing back.
     */
    public void setLoans(List<LoanApplication> loans) { this.loans = new ArrayList<>(loans); }
    public List<LoanApplication> getLoans() { return Collections.unmodifiableList(loans); }

    public void setPendingCollateral(List<ItemStack> items) { this.pendingCollateral = new ArrayList<>(items); }
    public List<ItemStack> getPendingCollateral() { return Collections.unmodifiableList(pendingCollateral); }

    public BlockPos getPos() { return pos; }
}
