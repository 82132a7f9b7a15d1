/*
 * Takes a loan id string and an amount from the client, parses the id, and passes both to
 * LoanData.repay. The chat reply depends on the value repay returns.
 */
package com.telretro.network.packet;

import com.telretro.data.LoanData;
import com.telretro.network.ModNetwork;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server: pay back part or all of a loan. */
public record RepayLoanPacket(String loanId, long amount) implements CustomPacketPayload {

    public static final Type<RepayLoanPacket> TYPE = new Type<>(ModNetwork.id("repay_loan"));
    public static final StreamCodec<FriendlyByteBuf, RepayLoanPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> encode(buf, pkt), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, RepayLoanPacket pkt) {
        buf.writeUtf(pkt.loanId);
        buf.writeLong(pkt.amount);
    }

    private static RepayLoanPacket decode(FriendlyByteBuf buf) {
        return new RepayLoanPacket(buf.readUtf(), buf.readLong());
    }

    public static void handle(RepayLoanPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            UUID loanId;
            // Any exception while parsing the id string ends in an "Invalid loan ID" reply.
            try { loanId = UUID.fromString(pkt.loanId); }
            catch (Exception e) {
                player.sendSystemMessage(Component.literal("§c[Treasury] Invalid loan ID."));
                return;
            }
            LoanData data = LoanData.get(player.server);
            // A negative result means the loan wasn't found, zero means nothing could be paid for
            // lack of funds, and a positive result is the amount actually repaid. The amount is
            // passed through unchecked here.
            long repaid = data.repay(player.server, player.getUUID(), loanId, pkt.amount);
            if (repaid < 0) {
                player.sendSystemMessage(Component.literal("§c[Treasury] Loan not found."));
            } else if (repaid == 0) {
                player.sendSystemMessage(Component.literal("§c[Treasury] Insufficient funds to repay."));
            } else {
                player.sendSystemMessage(Component.literal("§a[Treasury] Repaid $" + repaid + "."));
                // Loan state is pushed to the player only after a successful payment.
                LoanData.syncToPlayer(player.server, player);
            }
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
