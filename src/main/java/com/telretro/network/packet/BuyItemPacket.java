/*
 * Server-side handling of a client's request to buy a quantity of a market item at the current
 * market price. The handler runs on the server thread and checks, in order, loan lockout, market
 * open, the item's presence in the market and item registries, inventory room, stock and funds;
 * the first failure sends a chat message and returns. On success it charges the player, gives the
 * items, logs a transaction, updates price and per-player activity, then sends the new balance and
 * a fresh snapshot of every active item's market data.
 */
package com.telretro.network.packet;

import com.telretro.data.LoanData;
import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListingData;
import com.telretro.data.PlayerWealthData;
import com.telretro.data.Transaction;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * itemId is used both as the market registry key and as an item registry location, so it must
 * parse as a resource location.
 */
public record BuyItemPacket(String itemId, int quantity) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuyItemPacket> TYPE =
        new CustomPacketPayload.Type<>(ModNetwork.id("buy_item"));

    public static final StreamCodec<FriendlyByteBuf, BuyItemPacket> STREAM_CODEC =
        StreamCodec.of(BuyItemPacket::encode, BuyItemPacket::decode);

    /**
     * Writes the id then the quantity; decode reads them back in that same order.
     */
    private static void encode(FriendlyByteBuf buf, BuyItemPacket pkt) {
        buf.writeUtf(pkt.itemId);
        buf.writeInt(pkt.quantity);
    }

    private static BuyItemPacket decode(FriendlyByteBuf buf) {
        return new BuyItemPacket(buf.readUtf(), buf.readInt());
    }

    public static void handle(BuyItemPacket pkt, IPayloadContext ctx) {
        // Defers the work to the server's main thread so saved data and the player's inventory are
        // changed there and not on the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();

            // Loan lockout enforcement
            MarketPriceData mpd = MarketPriceData.get(player.server);
            // Lockout is enforced only while the setting is on and the player's loan data marks
            // them as locked out.
            if (mpd.isLoanLockoutEnabled() && LoanData.get(player.server).isLockedOut(player.getUUID())) {
                player.sendSystemMessage(Component.literal(
                    "§c[Treasury] Market access locked — you have an overdue loan. Repay at the Treasury block."));
                return;
            }

            // Market access gate
            if (!mpd.isMarketAccessEnabled()) {
                player.sendSystemMessage(Component.literal("§c[Market] The market is currently closed."));
                return;
            }

            Optional<MarketItem> opt = MarketRegistry.getById(pkt.itemId);
            if (opt.isEmpty()) {
                player.sendSystemMessage(Component.literal("§cItem not available."));
                return;
            }

            MarketItem marketItem = opt.get();
            long currentTick = player.server.overworld().getGameTime();
            PlayerListingData listingData = PlayerListingData.get(player.server);

            // Clamps the request into 1..64: 0 or a negative value buys 1, and 100 buys 64.
            int qty = Math.max(1, Math.min(64, pkt.quantity));
            // The price is read before onBuy runs, so this purchase pays the pre-purchase price; a
            // unit price of 12 at 64 units costs 768.
            long totalCost = PriceManager.getBuyPrice(player.server, marketItem) * qty;

            // Resolve item from registry for creating stacks
            // An id missing from the item registry resolves to the default entry, air, which the
            // air check catches.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(pkt.itemId));
            if (item == null || item == Items.AIR) {
                player.sendSystemMessage(Component.literal("§cItem not available."));
                return;
            }
            ItemStack stack = new ItemStack(item, qty);

            // Block purchase if inventory can't accept even 1 item (full / no matching partial slot)
            boolean hasSpace = player.getInventory().getFreeSlot() != -1
                || player.getInventory().getSlotWithRemainingSpace(stack) != -1;
            // The space test only needs room for one item; any surplus is dropped later rather
            // than refused.
            if (!hasSpace) {
                player.sendSystemMessage(Component.literal("§cInventory full! Clear some space to purchase this item."));
                return;
            }

            // Hard block: out of stock / sold out
            if (PriceManager.isOutOfStock(player.server, marketItem)) {
                player.sendSystemMessage(Component.literal("§cOut of stock! Wait for supply to restock or sell some to the market."));
                return;
            }

            PlayerWealthData wealth = PlayerWealthData.get(player.server);

            // Deduct balance
            if (!wealth.deductBalance(player.getUUID(), totalCost)) {
                // A false result from deductBalance ends the purchase here, before any items are
                // handed out.
                player.sendSystemMessage(Component.literal("§cInsufficient funds! Need " + totalCost + " EMD."));
                return;
            }

            // Add items directly to player inventory; drop whatever does not fit
            player.getInventory().add(stack);
            // Inventory.add shrinks the stack by what fits, so whatever count is left is dropped
            // at the player's position.
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }

            // Read after the deduction so the ledger entry records the post-purchase balance.
            long newBal = wealth.getBalance(player.getUUID());
            wealth.addTransaction(player.getUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.BUY,
                "Bought " + qty + "x " + marketItem.getDisplayName(),
                -totalCost, newBal));

            // Runs after the charge so later prices and stock reflect this purchase; the action
            // record uses the overworld game time read earlier.
            PriceManager.onBuy(player.server, marketItem, qty);
            listingData.recordPlayerItemAction(player.getUUID(), pkt.itemId, currentTick);

            PacketDistributor.sendToPlayer(player,
                new SyncBalancePacket(newBal, wealth.getTransactions(player.getUUID())));
            // Live price update so supply ring and prices refresh immediately
            MarketPriceData prices = MarketPriceData.get(player.server);
            Map<String, Double> effectiveMults = new HashMap<>();
            Map<String, Double> snaps1d = new HashMap<>();
            Map<String, Double> snaps3d = new HashMap<>();
            Map<String, Double> snaps7d = new HashMap<>();
            Map<String, Double> medians = new HashMap<>();
            // Fills the maps for all active items, not just the one bought, so the client receives
            // a complete market snapshot along with supply levels and the wealth scale factor.
            for (MarketItem it : MarketRegistry.getActiveItems()) {
                String id = it.getItemId();
                effectiveMults.put(id, PriceManager.getEffectiveMultiplier(player.server, it));
                snaps1d.put(id, prices.get1dSnapshotMultiplier(id));
                snaps3d.put(id, prices.get3dSnapshotMultiplier(id));
                snaps7d.put(id, prices.get7dSnapshotMultiplier(id));
                medians.put(id, prices.getMedianMultiplier7d(id));
            }
            PacketDistributor.sendToPlayer(player,
                new SyncMarketDataPacket(effectiveMults, snaps1d, snaps3d, snaps7d, medians,
                    prices.getAllSupplyLevels(), PriceManager.getWealthScaleFactor(player.server)));
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
