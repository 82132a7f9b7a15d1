/*
 * Sends a list of loan applications to the client and hands it to an open treasury menu. Loans are
 * written as a count plus one NBT compound each and rebuilt with LoanApplication.load. On the
 * client the menu's list is replaced, and a TreasuryScreen then redraws through refreshView.
 */
package com.telretro.network.packet;

import com.telretro.data.LoanApplication;
import com.telretro.menu.TreasuryMenu;
import com.telretro.network.ModNetwork;
import com.telretro.screen.TreasuryScreen;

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
 * Server → Client: sends the loan list to the open TreasuryMenu.
 */
public record SyncLoansPacket(List<LoanApplication> loans) implements CustomPacketPayload {

    public static final Type<SyncLoansPacket> TYPE   = new Type<>(ModNetwork.id("sync_loans"));
    public static final StreamCodec<FriendlyByteBuf, SyncLoansPacket> STREAM_CODEC =
            StreamCodec.of(SyncLoansPacket::encode, SyncLoansPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncLoansPacket pkt) {
        buf.writeInt(pkt.loans.size());
        for (LoanApplication l : pkt.loans) buf.writeNbt(l.save());
    }

    private static SyncLoansPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<LoanApplication> loans = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            CompoundTag tag = buf.readNbt();
            if (tag != null) {
                // Null tags and loans whose load throws are skipped, and the rest of the list
                // still arrives.
                try { loans.add(LoanApplication.load(tag)); } catch (Exception ignored) {}
            }
        }
        return new SyncLoansPacket(loans);
    }

    public static void handle(SyncLoansPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof AbstractContainerScreen<?> cs
                    && cs.getMenu() instanceof TreasuryMenu tm) {
                tm.setLoans(pkt.loans);
                // refreshView runs after setLoans, so it reads the new list.
                if (screen instanceof TreasuryScreen ts) ts.refreshView();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
