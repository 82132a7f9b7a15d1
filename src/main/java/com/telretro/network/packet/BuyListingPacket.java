/*
 * Server-side handling of a client's request to buy some or all of another player's trade post
 * listing by its id. Checks run in order (parsable id, market open, listing present, not the
 * buyer's own, not expired, enough money, room in the buyer's Bank), and each failure sends a
 * message and returns. A purchase removes the listing, moves money from buyer to seller with a
 * ledger entry for each, and puts the goods in the buyer's pending items to collect later rather
 * than in the inventory. A partial purchase sends the remainder to the seller's pending items or,
 * when that Bank is full, relists it; afterwards both players are notified and synced and every
 * client gets the new listings.
 */
package com.telretro.network.packet;

import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListing;
import com.telretro.data.PlayerListingData;
import com.telretro.data.PlayerWealthData;
import com.telretro.data.Transaction;
import com.telretro.network.ModNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * listingId travels as text, and quantity is the number of units wanted from that listing.
 */
public record BuyListingPacket(String listingId, int quantity) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuyListingPacket> TYPE =
        new CustomPacketPayload.Type<>(ModNetwork.id("buy_listing"));

    public static final StreamCodec<FriendlyByteBuf, BuyListingPacket> STREAM_CODEC =
        StreamCodec.of(BuyListingPacket::encode, BuyListingPacket::decode);

    /**
     * The id string is written before the quantity, matching decode's read order.
     */
    private static void encode(FriendlyByteBuf buf, BuyListingPacket pkt) {
        buf.writeUtf(pkt.listingId);
        buf.writeInt(pkt.quantity);
    }

    private static BuyListingPacket decode(FriendlyByteBuf buf) {
        return new BuyListingPacket(buf.readUtf(), buf.readInt());
    }

    public static void handle(BuyListingPacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the handling onto the server's main thread, where listing and wealth
        // data are changed.
        ctx.enqueueWork(() -> {
            ServerPlayer buyer = (ServerPlayer) ctx.player();

            // Parse listing ID
            UUID listingUUID;
            try {
                // A malformed id fails here with a message before any saved data is read.
                listingUUID = UUID.fromString(pkt.listingId);
            } catch (IllegalArgumentException e) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] Invalid listing."));
                return;
            }

            // Market access gate
            if (!MarketPriceData.get(buyer.server).isMarketAccessEnabled()) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] The market is currently closed."));
                return;
            }

            PlayerListingData data = PlayerListingData.get(buyer.server);
            Optional<PlayerListing> opt = data.getById(listingUUID);
            if (opt.isEmpty()) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] That listing is no longer available."));
                return;
            }

            PlayerListing listing = opt.get();

            // Can't buy own listing
            if (listing.getSellerUUID().equals(buyer.getUUID())) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] You can't buy your own listing."));
                return;
            }

            long currentTick = buyer.server.overworld().getGameTime();
            // Expiry is judged against overworld game time, the same clock used for the action
            // records below.
            if (listing.isExpired(currentTick)) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] That listing has expired."));
                return;
            }

            // Resolve quantity for partial purchase
            int qty = Math.max(1, Math.min(listing.getQuantity(), pkt.quantity));
            // Quantity is clamped to 1..the listed count, so on a 10-unit listing a request for 25
            // buys 10 and 0 buys 1; at 50 per unit, 4 units cost 200.
            long totalCost = listing.getPricePerUnit() * qty;

            PlayerWealthData wealth = PlayerWealthData.get(buyer.server);
            // Funds are checked here, before the listing is removed, so the deduction further down
            // runs only once the balance is known to cover it.
            if (wealth.getBalance(buyer.getUUID()) < totalCost) {
                buyer.sendSystemMessage(Component.literal("§c[Trade Post] Insufficient funds. Need $" + totalCost + "."));
                return;
            }
            // Reject purchase if buyer's Bank is full (50-item cap)
            if (wealth.getPendingItems(buyer.getUUID()).size() >= PlayerWealthData.MAX_PENDING_ITEMS) {
                // The cap counts entries in the pending list, not item units; a buyer already
                // holding MAX_PENDING_ITEMS entries is refused.
                buyer.sendSystemMessage(Component.literal(
                    "§c[Trade Post] Your Bank is full (50 items). Collect your pending items before buying more."));
                return;
            }

            // Remove the listing
            data.forceRemoveListing(listingUUID);

            // Transfer balance
            wealth.deductBalance(buyer.getUUID(), totalCost);
            // Money moves only after the listing has been removed, and the buyer's ledger entry
            // records the balance after the deduction.
            wealth.addTransaction(buyer.getUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.BUY,
                "Bought " + qty + "x " + listing.getItemStack().getHoverName().getString()
                    + " from " + listing.getSellerName(), -totalCost, wealth.getBalance(buyer.getUUID())));

            // The seller is credited the full total at once, even when only part of the listing is
            // bought.
            wealth.addBalance(listing.getSellerUUID(), totalCost);
            wealth.addTransaction(listing.getSellerUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.SELL,
                buyer.getGameProfile().getName() + " bought " + qty + "x "
                    + listing.getItemStack().getHoverName().getString(),
                totalCost, wealth.getBalance(listing.getSellerUUID())));

            // If partial purchase, return remainder to seller's pending items
            if (qty < listing.getQuantity()) {
                // Give buyer only qty items
                ItemStack buyerStack = listing.getItemStack().copy();
                // The listing's stack is copied before resizing so the listing's own stack is not
                // changed for the remainder and the message text below.
                buyerStack.setCount(qty);
                wealth.addPendingItem(buyer.getUUID(), buyerStack);

                // Return remainder to seller; it stays listed if the seller's Bank is full
                ItemStack returnStack = listing.getItemStack().copy();
                // The remainder is the listed count minus the amount bought, e.g. 10 − 4 = 6.
                returnStack.setCount(listing.getQuantity() - qty);
                boolean returned = wealth.addPendingItem(listing.getSellerUUID(), returnStack);
                // addPendingItem reports false when the seller's Bank is full. The remainder then
                // stays listed under the same listing, a zero-amount transaction records it and
                // the seller is told if online.
                if (!returned) {
                    // The relisted remainder keeps the original listing id, listed tick and expiry
                    // tick, so it expires when the original would have.
                    data.addListing(new PlayerListing(listing.getListingId(), listing.getSellerUUID(),
                        listing.getSellerName(), listing.getItemId(), returnStack, listing.getPricePerUnit(),
                        listing.getListedAtTick(), listing.getExpiryTick()));
                    wealth.addTransaction(listing.getSellerUUID(), new Transaction(
                        System.currentTimeMillis(), Transaction.Type.SELL,
                        "Bank full — " + returnStack.getCount() + "x " + returnStack.getHoverName().getString() + " remainder stays listed",
                        0, wealth.getBalance(listing.getSellerUUID())));
                    ServerPlayer sellerOnline = buyer.server.getPlayerList().getPlayer(listing.getSellerUUID());
                    if (sellerOnline != null) {
                        sellerOnline.sendSystemMessage(Component.literal(
                            "§c[Trade Post] Your Bank is full — " + returnStack.getCount() + "x "
                            + returnStack.getHoverName().getString() + " remainder stays listed. Collect pending items."));
                    }
                }
            } else {
                // Full purchase — give all items to buyer
                wealth.addPendingItem(buyer.getUUID(), listing.getItemStack());
            }

            // Record the buy for the buyer
            data.recordPlayerItemAction(buyer.getUUID(), listing.getItemId(), currentTick);
            // Record the sale for the seller
            data.recordPlayerItemAction(listing.getSellerUUID(), listing.getItemId(), currentTick);

            // Notify buyer
            buyer.sendSystemMessage(Component.literal(
                "§a[Trade Post] Purchased " + qty + "x " + listing.getItemStack().getHoverName().getString()
                + " from " + listing.getSellerName() + " for $" + totalCost + ". Collect from Market."));

            // Notify seller if online
            ServerPlayer seller = buyer.server.getPlayerList().getPlayer(listing.getSellerUUID());
            // An offline seller has no player object, so only an online seller gets the chat
            // message and a balance sync; the ledger entries above record the sale either way.
            if (seller != null) {
                seller.sendSystemMessage(Component.literal(
                    "§a[Trade Post] " + buyer.getGameProfile().getName() + " bought your "
                    + listing.getItemStack().getHoverName().getString() + " listing for $" + totalCost + "."));
                PacketDistributor.sendToPlayer(seller,
                    new SyncBalancePacket(wealth.getBalance(listing.getSellerUUID()),
                        wealth.getTransactions(listing.getSellerUUID())));
            }

            // Sync buyer
            PacketDistributor.sendToPlayer(buyer,
                new SyncBalancePacket(wealth.getBalance(buyer.getUUID()),
                    wealth.getTransactions(buyer.getUUID())));
            // The buyer's pending items are synced because the purchase landed there, not in the
            // inventory.
            PacketDistributor.sendToPlayer(buyer,
                new SyncPendingItemsPacket(wealth.getPendingItems(buyer.getUUID())));

            // Broadcast (if enabled)
            if (MarketPriceData.get(buyer.server).isTradePostBroadcastEnabled()) {
                PlayerListingData.broadcastPlayerBuy(buyer.server,
                    buyer.getGameProfile().getName(), listing.getSellerName(),
                    listing.getItemStack().getHoverName().getString(), qty, totalCost);
            }
            // Every client receives the updated listings after the removal or relisting, whether
            // or not the broadcast ran.
            PlayerListingData.syncToAll(buyer.server, data);
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
