/*
 * Handles a client request to collect one pending item by its list index. On the server main
 * thread, it removes the entry at that index from the player's saved pending items. The stack goes
 * into the player's inventory, and any part that does not fit is dropped at the player. The
 * remaining list is then sent back so the open menu can rebuild its view. An empty result from the
 * removal ends the request with no item given and no resync.
 */
package com.telretro.network.packet;

import com.telretro.data.PlayerWealthData;
import com.telretro.network.ModNetwork;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server: player wants to collect a specific pending item by index */
public record WithdrawPendingItemPacket(int index) implements CustomPacketPayload {

    public static final Type<WithdrawPendingItemPacket> TYPE =
            new Type<>(ModNetwork.id("withdraw_pending_item"));

    public static final StreamCodec<FriendlyByteBuf, WithdrawPendingItemPacket> STREAM_CODEC =
            StreamCodec.of(WithdrawPendingItemPacket::encode, WithdrawPendingItemPacket::decode);

    private static void encode(FriendlyByteBuf buf, WithdrawPendingItemPacket pkt) {
        buf.writeInt(pkt.index);
    }

    private static WithdrawPendingItemPacket decode(FriendlyByteBuf buf) {
        return new WithdrawPendingItemPacket(buf.readInt());
    }

    public static void handle(WithdrawPendingItemPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // This cast is valid only because the packet is handled on the server side.
            ServerPlayer player = (ServerPlayer) ctx.player();

            PlayerWealthData wealth = PlayerWealthData.get(player.server);

            // The index is used as sent by the client, and removePendingItem decides what an
            // unknown index yields.
            ItemStack stack = wealth.removePendingItem(player.getUUID(), pkt.index);

            // No resync happens on this path, so the client keeps showing its previous list.
            if (stack.isEmpty()) return;

            // Give item back — drop on floor if inventory full
            if (!player.getInventory().add(stack)) {
                // When add returns false, the stack holds whatever did not fit, and dropping it
                // keeps that part from being lost.
                player.drop(stack, false);
            }

            // Re-sync remaining pending items
            PacketDistributor.sendToPlayer(player,
                    new SyncPendingItemsPacket(wealth.getPendingItems(player.getUUID())));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
