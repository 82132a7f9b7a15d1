/*
 * Holds one loan's record: borrower, principal, running balance, rate, term, tick timestamps,
 * status, risk score and collateral. A new record starts PENDING with the balance equal to the
 * principal and both ticks at -1, and callers advance it through the setters. accrueInterest and
 * repay change the balance in place. save and load convert the record to and from an NBT compound.
 */
package com.telretro.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class LoanApplication {

    /**
     * The constructor sets only PENDING; every other status comes from setStatus or from load.
     */
    public enum Status { PENDING, APPROVED, ACTIVE, OVERDUE, REPAID, DENIED }
    public enum RateType { FIXED, VARIABLE }

    private final UUID loanId;
    private final UUID borrowerUUID;
    private final String borrowerName;
    private final long principal;
    private long outstandingBalance;
    private final RateType rateType;
    private final double fixedRate;   // used only if FIXED
    private final int termDays;
    private final long appliedAtTick;
    private long approvalTick;
    private long dueTick;
    private Status status;
    private final List<ItemStack> collateral;
    private final double riskScore;

    public LoanApplication(UUID loanId, UUID borrowerUUID, String borrowerName,
            long principal, RateType rateType, double fixedRate, int termDays,
            long appliedAtTick, double riskScore, List<ItemStack> collateral) {
        this.loanId = loanId;
        this.borrowerUUID = borrowerUUID;
        this.borrowerName = borrowerName;
        this.principal = principal;
        this.outstandingBalance = principal;
        this.rateType = rateType;
        this.fixedRate = fixedRate;
        this.termDays = termDays;
        this.appliedAtTick = appliedAtTick;
        this.approvalTick = -1;
        this.dueTick = -1;
        this.status = Status.PENDING;
        this.riskScore = riskScore;
        // Copies the list, so later adds or removes on the caller's list don't touch this loan;
        // the ItemStack objects themselves are shared.
        this.collateral = new ArrayList<>(collateral);
    }

    // Getters
    public UUID getLoanId() { return loanId; }
    public UUID getBorrowerUUID() { return borrowerUUID; }
    public String getBorrowerName() { return borrowerName; }
    public long getPrincipal() { return principal; }
    public long getOutstandingBalance() { return outstandingBalance; }
    public RateType getRateType() { return rateType; }
    public double getFixedRate() { return fixedRate; }
    public int getTermDays() { return termDays; }
    public long getAppliedAtTick() { return appliedAtTick; }
    public long getApprovalTick() { return approvalTick; }
    public long getDueTick() { return dueTick; }
    public Status getStatus() { return status; }
    public double getRiskScore() { return riskScore; }
    /**
     * Returns the internal list, so changes a caller makes to it alter this loan's collateral and
     * what save writes.
     */
    public List<ItemStack> getCollateral() { return collateral; }

    // Setters
    public void setStatus(Status s) { this.status = s; }
    public void setApprovalTick(long t) { this.approvalTick = t; }
    public void setDueTick(long t) { this.dueTick = t; }
    public void setOutstandingBalance(long b) { this.outstandingBalance = b; }

    public long accrueInterest(double currentEconomyRate) {
        double rate = rateType == RateType.FIXED ? fixedRate : currentEconomyRate;
        // A FIXED loan ignores the economy rate. Example: balance 1000 at rate 0.05 adds 50,
        // leaving 1050; balance 10 at 0.01 rounds to 0, but max raises the charge to 1, so every
        // call adds at least 1.
        long interest = Math.max(1, Math.round(outstandingBalance * rate));
        outstandingBalance += interest;
        return interest;
    }

    public long repay(long amount) {
        // Takes no more than the balance: paying 300 on 200 takes 200, leaves 0 and returns 200,
        // so the caller learns how much was actually used.
        long actual = Math.min(amount, outstandingBalance);
        outstandingBalance -= actual;
        return actual;
    }

    /**
     * Also true for a negative balance, which setOutstandingBalance can set.
     */
    public boolean isFullyRepaid() { return outstandingBalance <= 0; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("loanId", loanId.toString());
        tag.putString("borrowerUUID", borrowerUUID.toString());
        tag.putString("borrowerName", borrowerName);
        tag.putLong("principal", principal);
        tag.putLong("outstandingBalance", outstandingBalance);
        tag.putString("rateType", rateType.name());
        tag.putDouble("fixedRate", fixedRate);
        tag.putInt("termDays", termDays);
        tag.putLong("appliedAtTick", appliedAtTick);
        tag.putLong("approvalTick", approvalTick);
        tag.putLong("dueTick", dueTick);
        tag.putString("status", status.name());
        tag.putDouble("riskScore", riskScore);
        ListTag colTag = new ListTag();
        for (ItemStack stack : collateral) {
            // Encoding errors are ignored; if no result comes back an empty compound is stored, so
            // the list still has one entry per stack.
            colTag.add((CompoundTag) ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack)
                .resultOrPartial(e -> {}).orElse(new CompoundTag()));
        }
        tag.put("collateral", colTag);
        return tag;
    }

    public static LoanApplication load(CompoundTag tag) {
        List<ItemStack> collateral = new ArrayList<>();
        // Entries of any type other than compound are not read.
        ListTag colTag = tag.getList("collateral", Tag.TAG_COMPOUND);
        for (int i = 0; i < colTag.size(); i++) {
            // A stored entry that fails to parse becomes ItemStack.EMPTY, keeping one collateral
            // entry per stored compound.
            collateral.add(ItemStack.CODEC.parse(NbtOps.INSTANCE, colTag.getCompound(i))
                .resultOrPartial(e -> {}).orElse(ItemStack.EMPTY));
        }
        // UUID.fromString and valueOf throw on text they can't read, so a damaged tag makes load
        // fail instead of returning a loan.
        LoanApplication loan = new LoanApplication(
            UUID.fromString(tag.getString("loanId")),
            UUID.fromString(tag.getString("borrowerUUID")),
            tag.getString("borrowerName"),
            tag.getLong("principal"),
            RateType.valueOf(tag.getString("rateType")),
            tag.getDouble("fixedRate"),
            tag.getInt("termDays"),
            tag.getLong("appliedAtTick"),
            tag.getDouble("riskScore"),
            collateral
        );
        // The constructor reset balance, ticks and status to their starting values, so the saved
        // ones are written back after it.
        loan.outstandingBalance = tag.getLong("outstandingBalance");
        loan.approvalTick = tag.getLong("approvalTick");
        loan.dueTick = tag.getLong("dueTick");
        loan.status = Status.valueOf(tag.getString("status"));
        return loan;
    }
}
