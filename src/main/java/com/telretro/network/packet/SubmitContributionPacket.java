/*
 * Carries a block position, an item and a count from a client that has a contribution menu open.
 * The item travels as its registry key and is resolved back on decode. The handler ignores the
 * sent item and count; it uses the position only to confirm that the open ContributionMenu is the
 * one at that block. It then deposits a copy of the server's own slot 0 contents and empties that
 * slot.
 */
package com.telretro.network.packet;

import com.telretro.menu.ContributionMenu;
import com.telretro.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SubmitContributionPacket(BlockPos pos, Item item, int count) implements CustomPacketPayload {

    public static final Type<SubmitContributionPacket> TYPE = new Type<>(ModNetwork.id("submit_contribution"));
    public static final StreamCodec<FriendlyByteBuf, SubmitContributionPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> encode(buf, pkt), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, SubmitContributionPacket pkt) {
        buf.writeBlockPos(pkt.pos);
        // The item is written as its registry key, which decode turns back into an Item through
        // the same registry.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(pkt.item));
        buf.writeInt(pkt.count);
    }

    private static SubmitContributionPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        ResourceLocation itemId = buf.readResourceLocation();
        Item item = BuiltInRegistries.ITEM.get(itemId);
        int count = buf.readInt();
        return new SubmitContributionPacket(pos, item, count);
    }

    public static void handle(SubmitContributionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // The packet does nothing unless the sender currently has a ContributionMenu open.
            if (player.containerMenu instanceof ContributionMenu menu) {
                // A position that doesn't match the open menu's block is ignored without a reply.
                if (!menu.getPos().equals(pkt.pos)) return;

                // Read from server-authoritative slot state — never trust client-sent item/count
                var serverSlotItem = menu.getSlot(0).getItem();
                if (serverSlotItem.isEmpty()) return;

                // Use exactly what is in the slot; discard client-sent item/count
                menu.processDeposit(player, serverSlotItem.copy());

                // Clear the slot in the server menu so client's stale copy doesn't persist
                menu.getSlot(0).set(ItemStack.EMPTY);
            }
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
