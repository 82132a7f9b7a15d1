/*
 * Sells a market-registered item from the player's inventory for EMD at the current sell price. It
 * checks the loan lockout, the registry and the per-item cooldown, then clamps the quantity and
 * counts matching items. Next it removes them, mints and credits the total, logs the transaction
 * and reports the sale to PriceManager.onSell. The per-item cooldown it restarts is the same one
 * that CreateListingPacket checks. Finally it sends the seller a new balance and a full price
 * snapshot for every active item.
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
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → Server: sell whitelisted mat items from inventory for EMD. */
public record SellItemPacket(String itemId, int quantity) implements CustomPacketPayload {

    public static final Type<SellItemPacket> TYPE = new Type<>(ModNetwork.id("sell_item"));
    public static final StreamCodec<FriendlyByteBuf, SellItemPacket> STREAM_CODEC =
        StreamCodec.of((buf, pkt) -> encode(buf, pkt), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, SellItemPacket pkt) {
        buf.writeUtf(pkt.itemId);
        buf.writeInt(pkt.quantity);
    }

    private static SellItemPacket decode(FriendlyByteBuf buf) {
        return new SellItemPacket(buf.readUtf(), buf.readInt());
    }

    public static void handle(SellItemPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();

            // Check loan lockout
            if (MarketPriceData.get(player.server).isLoanLockoutEnabled()
                    && LoanData.get(player.server).isLockedOut(player.getUUID())) {
                player.sendSystemMessage(Component.literal(
                    "§c[Treasury] Market access locked — you have an overdue loan. Repay at the Treasury block."));
                return;
            }

            // Validate item is whitelisted
            Optional<MarketItem> opt = MarketRegistry.getById(pkt.itemId);
            if (opt.isEmpty()) {
                player.sendSystemMessage(Component.literal("§cItem not tradeable."));
                return;
            }
            MarketItem marketItem = opt.get();

            // Per-item cooldown
            long currentTick = player.server.overworld().getGameTime();
            PlayerListingData listingData = PlayerListingData.get(player.server);
            long cooldownRemaining = listingData.getPlayerItemCooldownRemaining(
                player.getUUID(), pkt.itemId, currentTick);
            if (cooldownRemaining > 0) {
                player.sendSystemMessage(Component.literal(
                    "§c[Market] You recently traded " + marketItem.getDisplayName()
                    + ". Wait " + (cooldownRemaining / 20) + "s before selling again."));
                return;
            }

            // Cap quantity per sale
            int qty = Math.max(1, Math.min(64, pkt.quantity));

            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(pkt.itemId));
            // ITEM never gives null (an unknown id gives air); such an id ends at the
            // "You don't have any" reply below.
            if (item == null) return;

            int available = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                // Matches on item type alone, so enchanted, named or damaged stacks of this item
                // are counted and removed too, unlike the component-exact match in
                // CreateListingPacket.
                if (stack.getItem() == item) available += stack.getCount();
            }
            // Sells only what the player has: asking for 64 while holding 10 sells 10.
            int actualQty = Math.min(qty, available);
            if (actualQty <= 0) {
                player.sendSystemMessage(Component.literal("§cYou don't have any " + marketItem.getDisplayName() + "."));
                return;
            }

            int remaining = actualQty;
            // Removes items from the lowest slot index upward, shrinking the inventory stacks in
            // place.
            for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (stack.getItem() == item) {
                    int remove = Math.min(remaining, stack.getCount());
                    stack.shrink(remove);
                    remaining -= remove;
                }
            }

            // The price is read before onSell runs, so this sale is paid at the pre-sale price and
            // only later sales see what onSell changes.
            long sellPrice = PriceManager.getSellPrice(player.server, marketItem);
            // Example: a sell price of 12 and 10 items give a total of 120 EMD.
            long total = sellPrice * actualQty;

            PlayerWealthData wealth = PlayerWealthData.get(player.server);
            wealth.mintEmd(total); // EMD is created by selling materials
            wealth.addBalance(player.getUUID(), total);
            // Read once after the credit and used both in the transaction log and in the balance
            // sync.
            long newBalance = wealth.getBalance(player.getUUID());
            wealth.addTransaction(player.getUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.SELL,
                "Sold " + actualQty + "x " + marketItem.getDisplayName(), total, newBalance));

            PriceManager.onSell(player.server, marketItem, actualQty);

            // Record per-item cooldown
            listingData.recordPlayerItemAction(player.getUUID(), pkt.itemId, currentTick);

            player.sendSystemMessage(Component.literal("§aSold " + actualQty + "x " + marketItem.getDisplayName() + " for " + total + " EMD."));
            // Only the seller gets the new balance and transaction list.
            PacketDistributor.sendToPlayer(player,
                new SyncBalancePacket(newBalance, wealth.getTransactions(player.getUUID())));

            // Push updated price snapshot
            MarketPriceData prices = MarketPriceData.get(player.server);
            // Builds five maps keyed by item id, filled for each item in
            // MarketRegistry.getActiveItems.
            Map<String, Double> effectiveMults = new HashMap<>();
            Map<String, Double> snaps1d = new HashMap<>();
            Map<String, Double> snaps3d = new HashMap<>();
            Map<String, Double> snaps7d = new HashMap<>();
            Map<String, Double> medians = new HashMap<>();
            for (MarketItem it : MarketRegistry.getActiveItems()) {
                String id = it.getItemId();
                effectiveMults.put(id, PriceManager.getEffectiveMultiplier(player.server, it));
                snaps1d.put(id, prices.get1dSnapshotMultiplier(id));
                snaps3d.put(id, prices.get3dSnapshotMultiplier(id));
                snaps7d.put(id, prices.get7dSnapshotMultiplier(id));
                medians.put(id, prices.getMedianMultiplier7d(id));
            }
            // The price snapshot also goes only to this player, not to everyone.
            PacketDistributor.sendToPlayer(player, new SyncMarketDataPacket(
                effectiveMults, snaps1d, snaps3d, snaps7d, medians, prices.getAllSupplyLevels(),
                PriceManager.getWealthScaleFactor(player.server)));
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
