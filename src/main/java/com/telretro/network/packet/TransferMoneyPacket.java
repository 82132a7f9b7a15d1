/*
 * Moves money from the sending player to another online player and records the move on both sides.
 * The client sends a target name and an amount. On the server main thread, the handler checks the
 * amount, refuses self-transfers, and finds the target among online players. It then deducts from
 * the sender, credits the target, writes one transaction per player and sends each player a chat
 * line and a fresh balance sync. Each rejection sends the sender a red message and returns before
 * any balance changes.
 */
package com.telretro.network.packet;

import com.telretro.data.PlayerWealthData;
import com.telretro.data.Transaction;
import com.telretro.network.ModNetwork;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server: transfer money to another online player */
public record TransferMoneyPacket(String targetName, long amount) implements CustomPacketPayload {

    public static final Type<TransferMoneyPacket> TYPE =
            new Type<>(ModNetwork.id("transfer_money"));

    public static final StreamCodec<FriendlyByteBuf, TransferMoneyPacket> STREAM_CODEC =
            StreamCodec.of(TransferMoneyPacket::encode, TransferMoneyPacket::decode);

    private static void encode(FriendlyByteBuf buf, TransferMoneyPacket pkt) {
        buf.writeUtf(pkt.targetName);
        buf.writeLong(pkt.amount);
    }

    private static TransferMoneyPacket decode(FriendlyByteBuf buf) {
        return new TransferMoneyPacket(buf.readUtf(), buf.readLong());
    }

    // ── Server-side handling ──────────────────────────────────────────────────

    public static void handle(TransferMoneyPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast relies on this payload being handled only on the server, where the context
            // player is a ServerPlayer.
            ServerPlayer sender = (ServerPlayer) ctx.player();
            // Zero and negative amounts are refused, so a negative transfer cannot pull money from
            // the target.
            if (pkt.amount <= 0) {
                sender.sendSystemMessage(Component.literal("§cAmount must be positive."));
                return;
            }
            // The self check ignores case, so the sender's own name in any case is refused before
            // the player lookup.
            if (pkt.targetName.equalsIgnoreCase(sender.getName().getString())) {
                sender.sendSystemMessage(Component.literal("§cYou cannot transfer to yourself."));
                return;
            }
            ServerPlayer target = sender.server.getPlayerList().getPlayerByName(pkt.targetName);
            if (target == null) {
                sender.sendSystemMessage(Component.literal("§cPlayer '" + pkt.targetName + "' is not online."));
                return;
            }

            PlayerWealthData wealth = PlayerWealthData.get(sender.server);
            // The deduction comes first, so if it reports failure the target is never credited.
            if (!wealth.deductBalance(sender.getUUID(), pkt.amount)) {
                sender.sendSystemMessage(Component.literal("§cInsufficient funds."));
                return;
            }
            wealth.addBalance(target.getUUID(), pkt.amount);
            // The balances are read after both updates, so the records hold post-transfer values:
            // a sender with 500 who sends 200 logs -200 with balance 300.
            long senderBal = wealth.getBalance(sender.getUUID());
            long targetBal = wealth.getBalance(target.getUUID());

            // Each record calls currentTimeMillis on its own, so the two timestamps can differ by
            // a few milliseconds.
            wealth.addTransaction(sender.getUUID(), new Transaction(
                    System.currentTimeMillis(), Transaction.Type.TRANSFER_SENT,
                    "Sent to " + target.getName().getString(), -pkt.amount, senderBal));
            wealth.addTransaction(target.getUUID(), new Transaction(
                    System.currentTimeMillis(), Transaction.Type.TRANSFER_RECEIVED,
                    "Received from " + sender.getName().getString(), pkt.amount, targetBal));

            sender.sendSystemMessage(
                    Component.literal("§aSent " + pkt.amount + " EMD to " + target.getName().getString() + "."));
            target.sendSystemMessage(
                    Component.literal("§a" + sender.getName().getString() + " sent you " + pkt.amount + " EMD."));

            // Each player receives only their own balance and history, taken after the new
            // transactions were added.
            PacketDistributor.sendToPlayer(sender,
                    new SyncBalancePacket(senderBal, wealth.getTransactions(sender.getUUID())));
            PacketDistributor.sendToPlayer(target,
                    new SyncBalancePacket(targetBal, wealth.getTransactions(target.getUUID())));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
