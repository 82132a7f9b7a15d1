/*
 * Delivers a balance and transaction history from server to client and applies them to whichever
 * menu is open. Transactions travel as one NBT compound each after a count, and decode rebuilds
 * them with Transaction.load. On the client a bank menu receives both values, while a market menu
 * takes only the balance; with any other screen open, or none, the packet is dropped.
 */
package com.telretro.network.packet;

import com.telretro.data.Transaction;
import com.telretro.menu.BankMenu;
import com.telretro.menu.MarketMenu;
import com.telretro.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: sends player balance and transaction list to the open BankMenu,
 * or just the balance to the open MarketMenu.
 */
public record SyncBalancePacket(long balance, List<Transaction> transactions)
        implements CustomPacketPayload {

    public static final Type<SyncBalancePacket> TYPE = new Type<>(ModNetwork.id("sync_balance"));

    public static final StreamCodec<FriendlyByteBuf, SyncBalancePacket> STREAM_CODEC =
            StreamCodec.of(SyncBalancePacket::encode, SyncBalancePacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncBalancePacket pkt) {
        buf.writeLong(pkt.balance);
        buf.writeInt(pkt.transactions.size());
        // Each transaction is written by its own save(), so the wire format is whatever
        // Transaction.load reads back.
        for (Transaction tx : pkt.transactions) buf.writeNbt(tx.save());
    }

    private static SyncBalancePacket decode(FriendlyByteBuf buf) {
        long balance = buf.readLong();
        int count = buf.readInt();
        List<Transaction> txs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CompoundTag tag = buf.readNbt();
            // A null tag is skipped, so the decoded list can be shorter than the count that was
            // written.
            if (tag != null) txs.add(Transaction.load(tag));
        }
        return new SyncBalancePacket(balance, txs);
    }

    public static void handle(SyncBalancePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            // Nothing is kept outside the menu, so an update that arrives after the screen has
            // closed is lost.
            if (screen instanceof AbstractContainerScreen<?> cs) {
                if (cs.getMenu() instanceof BankMenu bm) {
                    bm.setBalance(pkt.balance);
                    bm.setTransactions(pkt.transactions);
                } else if (cs.getMenu() instanceof MarketMenu mm) {
                    mm.setBalance(pkt.balance);
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
