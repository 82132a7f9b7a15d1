/*
 * Handles a client request to take back one pending collateral stack by list index. On the server
 * main thread, it asks the saved wealth data to remove the entry at that index for the sending
 * player. It then gives the returned stack to the player's inventory, or drops it if it does not
 * fit, and sends the updated collateral list back. If an empty stack comes back, nothing is given
 * and no resync is sent.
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

/** Client → Server: player wants to collect their returned collateral item */
public record WithdrawCollateralPacket(int index) implements CustomPacketPayload {

    public static final Type<WithdrawCollateralPacket> TYPE =
            new Type<>(ModNetwork.id("withdraw_collateral"));

    public static final StreamCodec<FriendlyByteBuf, WithdrawCollateralPacket> STREAM_CODEC =
            StreamCodec.of(WithdrawCollateralPacket::encode, WithdrawCollateralPacket::decode);

    private static void encode(FriendlyByteBuf buf, WithdrawCollateralPacket pkt) {
        buf.writeInt(pkt.index);
    }

    private static WithdrawCollateralPacket decode(FriendlyByteBuf buf) {
        return new WithdrawCollateralPacket(buf.readInt());
    }

    public static void handle(WithdrawCollateralPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast relies on this payload being received only on the server.
            ServerPlayer player = (ServerPlayer) ctx.player();

            PlayerWealthData wealth = PlayerWealthData.get(player.server);

            // The index comes from the client as sent, and interpreting it is left to
            // removePendingCollateral.
            ItemStack stack = wealth.removePendingCollateral(player.getUUID(), pkt.index);

            // Returning here skips the resync too, so a stale client list stays as it was.
            if (stack.isEmpty()) return;

            // Give item back to player inventory
            if (!player.getInventory().add(stack)) {
                // Inventory full — drop at feet
                player.drop(stack, false);
            }

            // Re-sync pending collateral list
            PacketDistributor.sendToPlayer(player,
                    new SyncPendingCollateralPacket(wealth.getPendingCollateral(player.getUUID())));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
