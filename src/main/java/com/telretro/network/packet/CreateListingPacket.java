/*
 * Handles a client request to list a market-registered item for sale at a player-set unit price.
 * The payload carries an item id, a quantity and a unit price. On the server, handle runs a chain
 * of checks (loan lockout, market and listing toggles, registry, price floor, per-item cooldown,
 * price cap, listing counts, fee affordability, inventory), and a failed check sends a chat reply
 * and returns before anything changes. Once every check passes, it takes the items from the
 * inventory, charges a fee that grows with price above market, stores the listing with an expiry,
 * restarts the per-item cooldown and syncs listings to all players.
 */
package com.telretro.network.packet;

import com.telretro.data.LoanData;
import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListing;
import com.telretro.data.PlayerListingData;
import com.telretro.data.PlayerWealthData;
import com.telretro.data.Transaction;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.ModNetwork;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CreateListingPacket(String itemId, int quantity, long pricePerUnit) implements CustomPacketPayload {

    /**
     * Ceiling for the clamp on the requested quantity; a larger request is silently cut down to
     * this value, not rejected.
     */
    private static final int MAX_LISTING_QUANTITY = 1728;
    /**
     * With a value of 1, a player can hold one active listing per item id.
     */
    private static final int MAX_LISTINGS_PER_ITEM = 1;
    private static final int MAX_LISTINGS_PER_PLAYER = 10;
    /**
     * The hard cap is this many times the current market buy price per unit.
     */
    private static final long MAX_PRICE_MULTIPLIER = 100L;
    /**
     * The fee rate starts at this base and rises with the price-to-market ratio, but never exceeds
     * LISTING_FEE_MAX.
     */
    private static final double LISTING_FEE_BASE = 0.03;
    private static final double LISTING_FEE_MAX = 0.12;

    public static final Type<CreateListingPacket> TYPE = new Type<>(ModNetwork.id("create_listing"));
    public static final StreamCodec<FriendlyByteBuf, CreateListingPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> encode(buf, pkt), buf -> decode(buf));

    /**
     * Field order here must match decode exactly: item id, then quantity, then price.
     */
    private static void encode(FriendlyByteBuf buf, CreateListingPacket pkt) {
        buf.writeUtf(pkt.itemId);
        buf.writeInt(pkt.quantity);
        buf.writeLong(pkt.pricePerUnit);
    }

    private static CreateListingPacket decode(FriendlyByteBuf buf) {
        return new CreateListingPacket(buf.readUtf(), buf.readInt(), buf.readLong());
    }

    public static void handle(CreateListingPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, so saved data and the inventory are
        // touched on the game thread.
        ctx.enqueueWork(() -> {
            // The cast relies on this payload being handled on the server side, where the sender
            // is a ServerPlayer.
            ServerPlayer player = (ServerPlayer) ctx.player();

            // Check loan lockout
            if (MarketPriceData.get(player.server).isLoanLockoutEnabled()
                    && LoanData.get(player.server).isLockedOut(player.getUUID())) {
                player.sendSystemMessage(Component.literal(
                    "§c[Treasury] Market access locked — you have an overdue loan. Repay at the Treasury block."));
                return;
            }

            // Market open check
            if (!MarketPriceData.get(player.server).isMarketAccessEnabled()) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] The market is currently closed."));
                return;
            }

            // Listing creation toggle
            if (!MarketPriceData.get(player.server).isListingCreationEnabled()) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Listing creation is currently disabled."));
                return;
            }

            // Registry check
            Optional<MarketItem> opt = MarketRegistry.getById(pkt.itemId);
            if (opt.isEmpty()) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Only market-registered items can be listed."));
                return;
            }

            // Minimum price
            if (pkt.pricePerUnit < 1) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Price must be at least $1 per unit."));
                return;
            }

            MarketItem marketItem = opt.get();

            // Per-item cooldown after any trade (prevents selling then immediately listing)
            long currentTick = player.server.overworld().getGameTime();
            PlayerListingData data = PlayerListingData.get(player.server);
            long cooldownRemaining = data.getPlayerItemCooldownRemaining(player.getUUID(), pkt.itemId, currentTick);
            if (cooldownRemaining > 0) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] You recently traded " + marketItem.getDisplayName()
                    + ". Wait " + (cooldownRemaining / 20) + "s before listing it again."));
                return;
            }

            // Hard price cap: 100× current market price per unit
            long currentBuyPrice = PriceManager.getBuyPrice(player.server, marketItem);
            // Example: a buy price of 50 gives a cap of 5000 per unit. If the buy price is 0, the
            // cap is 0, so every price (already at least 1 here) is rejected.
            long hardPriceCap = currentBuyPrice * MAX_PRICE_MULTIPLIER;
            if (pkt.pricePerUnit > hardPriceCap) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] Price too high. Maximum listing price is $" + hardPriceCap + "/unit"
                    + " (" + MAX_PRICE_MULTIPLIER + "× market price)."));
                return;
            }

            // Price warning: if listing price >= 2× buy price and warning mode is on, send informational message
            long neverSellThreshold = currentBuyPrice * 2;
            if (pkt.pricePerUnit >= neverSellThreshold
                    && MarketPriceData.get(player.server).isPriceWarningEnabled()) {
                player.sendSystemMessage(Component.literal(
                    "§e[Trade Post] Warning: market price is $" + currentBuyPrice + "/unit. "
                    + "At $" + pkt.pricePerUnit + "/unit this listing will never sell — "
                    + "lower it below $" + neverSellThreshold + " to have any chance."));
            }

            // Clamps the quantity to the range 1..MAX_LISTING_QUANTITY, so 0 or a negative request
            // becomes 1. The fee, the inventory check and the escrow all use qty, not
            // pkt.quantity.
            int qty = Math.max(1, Math.min(MAX_LISTING_QUANTITY, pkt.quantity));

            // Listing count limits
            if (data.countByPlayer(player.getUUID()) >= MAX_LISTINGS_PER_PLAYER) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] You already have " + MAX_LISTINGS_PER_PLAYER + " active listings. Delist one first."));
                return;
            }
            if (data.countByPlayerAndItem(player.getUUID(), pkt.itemId) >= MAX_LISTINGS_PER_ITEM) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] You already have a listing for " + marketItem.getDisplayName()
                    + ". Delist it before creating a new one."));
                return;
            }

            // --- Dynamic listing fee ---
            // ratio > 1 means seller prices above market → higher fee
            double ratio = currentBuyPrice > 0 ? (double) pkt.pricePerUnit / currentBuyPrice : 1.0;
            // Example: buy price 100 and asking price 150 give a ratio of 1.5 and a rate of 0.03 ×
            // 1.5 = 0.045. Any price at or below market keeps the base 0.03. From a ratio of 4
            // upward, the rate sits at the 0.12 cap.
            double feeRate = Math.min(LISTING_FEE_MAX, LISTING_FEE_BASE * (1.0 + Math.max(0.0, ratio - 1.0)));
            long totalValue = pkt.pricePerUnit * qty;
            // Continuing the example, 64 units at 150 give a total of 9600 and a fee of round(9600
            // × 0.045) = 432. A fee that rounds to 0 is raised to 1.
            long fee = Math.max(1L, Math.round(totalValue * feeRate));

            PlayerWealthData wealth = PlayerWealthData.get(player.server);
            // Only affordability is checked here; the fee is deducted after the items have been
            // taken.
            if (wealth.getBalance(player.getUUID()) < fee) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] Listing fee is $" + fee + " (" + Math.round(feeRate * 100) + "% of listing value). Insufficient funds."));
                return;
            }

            // Resolve item and check inventory
            Item reqItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(pkt.itemId));
            if (reqItem == null) {
                player.sendSystemMessage(Component.literal("§c[Trade Post] Item not found."));
                return;
            }

            // Only plain stacks match: the listing holds a plain stack, so enchanted, named or
            // damaged ones would lose their data.
            ItemStack plain = new ItemStack(reqItem);
            // Counts matching items across every slot of the player's inventory container before
            // anything is removed. Because of this, the removal loop below always finds enough
            // items.
            int available = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(stack, plain)) available += stack.getCount();
            }
            if (available < qty) {
                player.sendSystemMessage(Component.literal(
                    "§c[Trade Post] You only have " + available + "x " + opt.get().getDisplayName() + " in your inventory."));
                return;
            }

            // Remove items from inventory as escrow
            int toRemove = qty;
            // Takes items from the lowest slot index upward. shrink changes the inventory's own
            // stacks in place, and the loop stops once qty items are gone.
            for (int i = 0; i < player.getInventory().getContainerSize() && toRemove > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(stack, plain)) {
                    int take = Math.min(toRemove, stack.getCount());
                    stack.shrink(take);
                    toRemove -= take;
                }
            }

            // Charge listing fee
            wealth.deductBalance(player.getUUID(), fee);
            wealth.addTransaction(player.getUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.BUY,
                "Listing fee: " + qty + "x " + opt.get().getDisplayName(), -fee, wealth.getBalance(player.getUUID())));

            // Expiry: price-ratio weighted
            double priceRatio = currentBuyPrice > 0 ? (double) pkt.pricePerUnit / currentBuyPrice : 1.0;
            // The expiry is drawn from the current tick and the same price-to-market ratio used
            // for the fee.
            long expiryTick = PlayerListingData.randomExpiryTick(currentTick, priceRatio);

            // The listing stores a fresh plain stack of qty items, not the stacks removed above;
            // this matches the plain-only inventory match.
            ItemStack listingStack = new ItemStack(reqItem, qty);
            // The random UUID becomes the listing id, which DelistPacket later receives as a
            // string and parses back.
            PlayerListing listing = new PlayerListing(
                UUID.randomUUID(),
                player.getUUID(),
                player.getGameProfile().getName(),
                pkt.itemId,
                listingStack,
                pkt.pricePerUnit,
                currentTick,
                expiryTick
            );
            data.addListing(listing);
            // Restarts the per-item cooldown, which SellItemPacket checks too, so the same item
            // can't be sold or listed again right away.
            data.recordPlayerItemAction(player.getUUID(), pkt.itemId, currentTick);

            // Converts ticks to minutes with integer division, so 72000 ticks shows as 60 and
            // anything under 1200 shows as 0.
            long minutesRemaining = (expiryTick - currentTick) / 20 / 60;
            player.sendSystemMessage(Component.literal(
                "§a[Trade Post] Listed " + qty + "x " + opt.get().getDisplayName()
                + " at $" + pkt.pricePerUnit + "/unit."
                + " Fee: $" + fee + " (" + Math.round(feeRate * 100) + "%)."
                + " Expires in ~" + minutesRemaining + " min."));

            // Sent last, after the listing and the cooldown are both recorded, so every client
            // sees the final state.
            PlayerListingData.syncToAll(player.server, data);
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
