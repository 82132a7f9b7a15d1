/*
 * Cancels one of the sender's own listings and gives the stored item back. The listing id arrives
 * as a string, is parsed to a UUID, looked up, and checked against the sender before anything
 * changes. A space check runs before the listing is removed; the stack then goes into the
 * inventory, and whatever doesn't fit is dropped at the player. It then restarts the per-item
 * cooldown and resyncs listings to all players. The fee charged at creation is not returned.
 */
package com.telretro.network.packet;

import com.telretro.data.PlayerListing;
import com.telretro.data.PlayerListingData;
import com.telretro.network.ModNetwork;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DelistPacket(String listingId) implements CustomPacketPayload {

    public static final Type<DelistPacket> TYPE = new Type<>(ModNetwork.id("delist"));
    public static final StreamCodec<FriendlyByteBuf, DelistPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> encode(buf, pkt), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, DelistPacket pkt) { buf.writeUtf(pkt.listingId); }
    private static DelistPacket decode(FriendlyByteBuf buf) { return new DelistPacket(buf.readUtf()); }

    public static void handle(DelistPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();

            UUID listingUUID;
            // A malformed id string makes UUID.fromString throw IllegalArgumentException, which
            // ends in a reply instead of an error.
            try { listingUUID = UUID.fromString(pkt.listingId); }
            catch (IllegalArgumentException e) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Invalid listing ID."));
                return;
            }

            PlayerListingData data = PlayerListingData.get(player.server);
            var opt = data.getById(listingUUID);
            // A missing listing and another player's listing get the same reply.
            if (opt.isEmpty() || !opt.get().getSellerUUID().equals(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Listing not found or you don't own it."));
                return;
            }

            PlayerListing listing = opt.get();
            ItemStack returnStack = listing.getItemStack();

            // Check inventory has space before removing — prevent silent item destruction
            boolean hasSpace = player.getInventory().getFreeSlot() != -1
                || player.getInventory().getSlotWithRemainingSpace(returnStack) != -1;
            if (!hasSpace) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] Your inventory is full. Clear some space before delisting."));
                return;
            }

            // Read the name first: adding to the inventory empties the stack
            String itemName = returnStack.getHoverName().getString();
            // The listing is removed before the items are handed back, and the seller's UUID is
            // passed along with the id.
            data.removeListing(listingUUID, player.getUUID());
            // Inventory.add shrinks the given stack by whatever it places, so returnStack
            // afterward holds only what didn't fit.
            player.getInventory().add(returnStack);
            // Drop whatever did not fit so no items are lost
            if (!returnStack.isEmpty()) {
                player.drop(returnStack, false);
            }

            // Start item cooldown so player can't delist then immediately re-list
            long currentTick = player.server.overworld().getGameTime();
            // Uses the item id stored on the listing, not anything the client sent.
            data.recordPlayerItemAction(player.getUUID(), listing.getItemId(), currentTick);

            player.sendSystemMessage(Component.literal(
                "§a[Trade Post] Listing cancelled. " + itemName + " returned to your inventory."));

            PlayerListingData.syncToAll(player.server, data);
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
