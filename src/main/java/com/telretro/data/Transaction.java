/*
 * Holds one immutable history entry and converts it to and from a compound tag with short keys;
 * PlayerWealthData stores these tags in per-player lists and rebuilds them with load.
 */
package com.telretro.data;

import net.minecraft.nbt.CompoundTag;

public class Transaction {

    public enum Type {
        BUY, SELL, TRANSFER_SENT, TRANSFER_RECEIVED, LOAN_RECEIVED, LOAN_REPAYMENT
    }

    private final long timestamp;
    private final Type type;
    private final String description;
    private final long amount;
    /**
     * The player's balance right after this entry, as given by the caller.
     */
    private final long balanceAfter;

    public Transaction(long timestamp, Type type, String description, long amount, long balanceAfter) {
        this.timestamp = timestamp;
        this.type = type;
        this.description = description;
        this.amount = amount;
        this.balanceAfter = balanceAfter;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("ts", timestamp);
        tag.putString("type", type.name());
        tag.putString("desc", description);
        tag.putLong("amt", amount);
        tag.putLong("bal", balanceAfter);
        return tag;
    }

    public static Transaction load(CompoundTag tag) {
        Type type;
        try {
            // A missing type reads as "" and, like any unknown name, throws here and falls back to
            // BUY so the entry still loads; missing numeric keys read as 0 and a missing
            // description as empty.
            type = Type.valueOf(tag.getString("type"));
        } catch (IllegalArgumentException e) {
            type = Type.BUY;
        }
        return new Transaction(
                tag.getLong("ts"),
                type,
                tag.getString("desc"),
                tag.getLong("amt"),
                tag.getLong("bal")
        );
    }

    public long getTimestamp() { return timestamp; }
    public Type getType() { return type; }
    public String getDescription() { return description; }
    public long getAmount() { return amount; }
    public long getBalanceAfter() { return balanceAfter; }
}
