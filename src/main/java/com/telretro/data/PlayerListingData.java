/*
 * Keeps the server-wide list of player trade listings as world saved data, together with per-item
 * system-buy cooldowns, per player-and-item action cooldowns and demand modifiers, all written to
 * and read back from NBT under matching keys. Each call of the static tick method returns expired
 * listings to the seller's bank as pending items and, at most once per check interval, rolls a
 * chance per listing that the system buys part of it. That chance comes from calcAutoBuyChance and
 * the amount from calcBuyQuantity. Tick then pays sellers, shrinks or removes listings, broadcasts
 * chat messages and resends the listing list to clients. Demand modifiers are stored per key,
 * decay linearly to zero over 24000 ticks, scale the auto-buy chance and are pushed to clients on
 * ticks divisible by 200.
 */
package com.telretro.data;

import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.packet.SyncDemandPacket;
import com.telretro.network.packet.SyncListingsPacket;
import com.telretro.network.packet.SyncSaleToastPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerListingData extends SavedData {

    /**
     * Name under which get stores and finds this data in the overworld's data storage.
     */
    public  static final String KEY                    = "telretro_player_listings";
    /**
     * At 20 ticks per second this is 72000 ticks (one hour), and the maximum below is 144000 ticks
     * (two hours); both bound the windows drawn by randomExpiryTick.
     */
    public  static final long   MIN_LISTING_TICKS      = 20L * 60 * 60;
    public  static final long   MAX_LISTING_TICKS      = 20L * 60 * 60 * 2;
    public  static final int    MAX_LISTINGS_PER_PLAYER = 10;
    public  static final double LISTING_FEE_RATE        = 0.03;
    /**
     * 7200 ticks, so tick rolls system buys at most once every six minutes of game time.
     */
    private static final int    AUTO_BUY_CHECK_INTERVAL = 20 * 60 * 6;
    /**
     * 6000 ticks; after the system buys an item id, listings of that same id are skipped in later
     * rolls until this has passed.
     */
    private static final long   SYSTEM_BUY_COOLDOWN_TICKS = 20L * 60 * 5;
    /**
     * 4800 ticks, counted from the tick stored by recordPlayerItemAction.
     */
    public  static final long   PLAYER_ITEM_COOLDOWN_TICKS = 20L * 60 * 4;
    /**
     * One shared generator for buy rolls, buy quantities, flavour messages and expiry windows.
     */
    private static final java.util.Random RANDOM = new java.util.Random();

    /**
     * Compared with the item's supply in calcAutoBuyChance: supply at or below 0.35 raises the buy
     * cap by 20%, supply at or above 1.8 halves it.
     */
    private static final double CRITICAL_SUPPLY_THRESHOLD = 0.35;
    private static final double FLOODED_SUPPLY_THRESHOLD  = 1.8;
    /**
     * Insertion-ordered; a partly bought listing is removed and its reduced copy appended, so it
     * moves to the end.
     */
    private final List<PlayerListing> listings = new ArrayList<>();
    /**
     * Game tick of the last auto-buy roll; fresh data starts at 0, so the first roll comes once
     * game time reaches 7200.
     */
    private long lastAutoCheckTick = 0;
    /**
     * Item id mapped to the game tick of the last system buy of that item.
     */
    private final Map<String, Long> lastSystemBuyTick    = new HashMap<>();
    /**
     * Keyed by cooldownKey, so each player has a separate cooldown per item.
     */
    private final Map<String, Long> playerItemCooldown   = new HashMap<>();

    /**
     * Rebuilds the state from NBT; absent keys yield empty lists or compounds and 0, so a tag
     * without some section loads with that part empty.
     */
    public static PlayerListingData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerListingData data = new PlayerListingData();
        ListTag list = tag.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // A listing entry that throws while loading is dropped alone, so one bad entry does
            // not stop the rest from loading.
            try { data.listings.add(PlayerListing.load(list.getCompound(i))); }
            catch (Exception ignored) {}
        }
        data.lastAutoCheckTick = tag.getLong("lastAutoCheckTick");
        CompoundTag cooldowns = tag.getCompound("cooldowns");
        for (String key : cooldowns.getAllKeys())
            data.lastSystemBuyTick.put(key, cooldowns.getLong(key));

        CompoundTag playerCooldowns = tag.getCompound("playerItemCooldowns");
        for (String key : playerCooldowns.getAllKeys())
            data.playerItemCooldown.put(key, playerCooldowns.getLong(key));

        CompoundTag mods = tag.getCompound("demandMods");
        for (String key : mods.getAllKeys()) {
            CompoundTag entry = mods.getCompound(key);
            // demandModifiers is declared further down, but as an instance field it is already set
            // up when the constructor runs; the applied tick is kept as a double alongside the
            // value.
            data.demandModifiers.put(key, new double[]{entry.getDouble("mod"), entry.getDouble("tick")});
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Writes the same keys load reads, so the two methods must change together.
        ListTag list = new ListTag();
        for (PlayerListing l : listings) list.add(l.save());
        tag.put("listings", list);
        tag.putLong("lastAutoCheckTick", lastAutoCheckTick);
        CompoundTag cooldowns = new CompoundTag();
        // Each map entry becomes a long under its own key.
        lastSystemBuyTick.forEach(cooldowns::putLong);
        tag.put("cooldowns", cooldowns);
        CompoundTag playerCooldowns = new CompoundTag();
        playerItemCooldown.forEach(playerCooldowns::putLong);
        tag.put("playerItemCooldowns", playerCooldowns);
        CompoundTag mods = new CompoundTag();
        demandModifiers.forEach((k, v) -> {
            CompoundTag entry = new CompoundTag();
            entry.putDouble("mod", v[0]);
            entry.putDouble("tick", v[1]);
            mods.put(k, entry);
        });
        tag.put("demandMods", mods);
        return tag;
    }

    /**
     * Created empty through the constructor when nothing is stored yet, otherwise read through
     * load; keeping it on the overworld gives one shared copy for every dimension.
     */
    public static PlayerListingData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(
                        PlayerListingData::new,
                        PlayerListingData::load,
                        null
                ), KEY);
    }

    /**
     * Player UUID string, a colon, then the item id.
     */
    private static String cooldownKey(UUID playerUUID, String itemId) {
        return playerUUID.toString() + ":" + itemId;
    }

    /**
     * Example: last action at tick 1000, now 3000 gives elapsed 2000 and 4800 − 2000 = 2800 ticks
     * left; at tick 6000 elapsed is 5000 and the result is 0. A pair never recorded also gives 0.
     */
    public long getPlayerItemCooldownRemaining(UUID playerUUID, String itemId, long currentTick) {
        Long last = playerItemCooldown.get(cooldownKey(playerUUID, itemId));
        if (last == null) return 0;
        long elapsed = currentTick - last;
        return Math.max(0, PLAYER_ITEM_COOLDOWN_TICKS - elapsed);
    }

    /**
     * Overwrites any earlier tick for the pair, restarting the full cooldown, and marks the data
     * dirty so it is saved.
     */
    public void recordPlayerItemAction(UUID playerUUID, String itemId, long currentTick) {
        playerItemCooldown.put(cooldownKey(playerUUID, itemId), currentTick);
        setDirty();
    }

    /**
     * Appends and marks dirty; counts are not checked here, and countByPlayer and
     * countByPlayerAndItem give the numbers to check against the limits.
     */
    public void addListing(PlayerListing listing) { listings.add(listing); setDirty(); }

    public int countByPlayer(UUID playerUUID) {
        int count = 0;
        for (PlayerListing l : listings)
            if (l.getSellerUUID().equals(playerUUID)) count++;
        return count;
    }

    public int countByPlayerAndItem(UUID playerUUID, String itemId) {
        int count = 0;
        for (PlayerListing l : listings)
            if (l.getSellerUUID().equals(playerUUID) && l.getItemId().equals(itemId)) count++;
        return count;
    }

    /**
     * Removes only the first listing with this id; returns null both when no listing matches and
     * when the requester is not its seller, while a null requester skips the seller check.
     */
    public PlayerListing removeListing(UUID listingId, UUID requesterUUID) {
        Iterator<PlayerListing> it = listings.iterator();
        while (it.hasNext()) {
            PlayerListing l = it.next();
            if (l.getListingId().equals(listingId)) {
                if (requesterUUID != null && !l.getSellerUUID().equals(requesterUUID)) return null;
                it.remove();
                setDirty();
                return l;
            }
        }
        return null;
    }

    /**
     * Passes a null requester, so the seller check is skipped.
     */
    public PlayerListing forceRemoveListing(UUID listingId) {
        return removeListing(listingId, null);
    }

    public Optional<PlayerListing> getById(UUID listingId) {
        return listings.stream().filter(l -> l.getListingId().equals(listingId)).findFirst();
    }

    /**
     * Read-only view backed by the live list, so it reflects later additions and removals.
     */
    public List<PlayerListing> getAll() { return Collections.unmodifiableList(listings); }

    /**
     * Returns a new list on each call, so callers can change it without touching the stored
     * listings.
     */
    public List<PlayerListing> getByPlayer(UUID playerUUID) {
        List<PlayerListing> result = new ArrayList<>();
        for (PlayerListing l : listings)
            if (l.getSellerUUID().equals(playerUUID)) result.add(l);
        return result;
    }

    /**
     * One entry is picked uniformly at random for each system purchase and appended in italics to
     * the broadcast.
     */
    private static final String[] SYSTEM_BUY_MESSAGES = {
            "A mysterious merchant passing through snapped that up immediately.",
            "The server economy absorbed that listing. Make of that what you will.",
            "An anonymous buyer — sources say it was a hooded figure — paid full price.",
            "Gone. No buyer name. No trace. Just gone.",
            "The market gods smiled upon that listing.",
            "A wealthy traveller purchased that before anyone else could blink.",
            "Rumour has it the bank needed that item urgently. Your timing was perfect.",
            "An NPC wandering trader reportedly overpaid. Lucky seller.",
            "That listing was bought by an entity not listed on the player roster. Spooky.",
            "Demand from the shadows — someone very interested bought that quietly.",
            "The invisible hand of the market reached out and took it.",
            "A courier arrived, paid, and left without a word.",
            "Bought by a buyer who refused to identify themselves. Classic.",
            "Liquidated by market forces. The seller won't complain.",
            "A supply chain somewhere urgently needed that. Sold.",
            "Phantom demand? Whatever it was, that listing didn't last long.",
            "The market has been known to self-correct. That listing is proof.",
            "Price was right. The market agreed. Transaction complete.",
            "An off-the-books buyer closed that deal before sunrise.",
            "Nobody saw who bought it. The money appeared anyway."
    };

    /**
     * Listings are collected into expired and partialBuys during the scan and changed only
     * afterwards, because removing from data.listings inside the for-each would throw
     * ConcurrentModificationException.
     */
    public static void tick(MinecraftServer server) {
        long currentTick = server.overworld().getGameTime();
        PlayerListingData data = get(server);

        // Rolling needs both the interval to have passed and system buys enabled; while they are
        // disabled the tick is not advanced, so a roll happens on the first call after they are
        // enabled again.
        boolean doAutoBuyRoll = currentTick - data.lastAutoCheckTick >= AUTO_BUY_CHECK_INTERVAL
                && MarketPriceData.get(server).isSystemBuyEnabled();
        // Reset before the scan, so the interval restarts even when no listing is bought.
        if (doAutoBuyRoll) data.lastAutoCheckTick = currentTick;

        List<PlayerListing> expired      = new ArrayList<>();
        // Insertion order keeps payouts and broadcasts in the order the listings were scanned.
        Map<PlayerListing, Integer> partialBuys = new LinkedHashMap<>();

        for (PlayerListing listing : data.listings) {
            // An expired listing never takes part in a roll in the same pass.
            if (listing.isExpired(currentTick)) { expired.add(listing); continue; }

            if (doAutoBuyRoll) {
                Long lastBuy = data.lastSystemBuyTick.get(listing.getItemId());
                // The cooldown is written during this same loop, so once one listing of an item is
                // bought, later listings of that item in the same pass are skipped; skipped
                // listings do not count a failed check.
                if (lastBuy != null && (currentTick - lastBuy) < SYSTEM_BUY_COOLDOWN_TICKS) continue;

                double chance = calcAutoBuyChance(server, listing, data, currentTick);
                if (RANDOM.nextDouble() < chance) {
                    // Quantity-aware buy — calculate before marking sold
                    Optional<MarketItem> opt = MarketRegistry.getById(listing.getItemId());
                    // Reproduces the reference price from calcAutoBuyChance so the quantity tiers
                    // use the same ratio; without a registered item the listing's own price is
                    // used, giving a ratio of exactly 1.0.
                    double refMult = 0.0;
                    if (opt.isPresent()) {
                        MarketPriceData prices = MarketPriceData.get(server);
                        refMult = prices.has7dHistory(listing.getItemId())
                                ? prices.getMedianMultiplier7d(listing.getItemId())
                                : prices.getMultiplier(listing.getItemId());
                    }
                    long refPrice = opt.isPresent()
                            ? Math.max(1L, Math.round(opt.get().getBasePrice() * refMult
                            * com.telretro.market.PriceManager.getWealthScaleFactor(server)
                            * com.telretro.market.PriceManager.getSupplyPressure(server, opt.get())))
                            : listing.getPricePerUnit();
                    // Example: 150 per unit against a reference of 100 gives 1.5.
                    double ratio = (double) listing.getPricePerUnit() / refPrice;
                    int qtyToBuy = calcBuyQuantity(listing, ratio);

                    if (qtyToBuy > 0) {
                        partialBuys.put(listing, qtyToBuy);
                        data.lastSystemBuyTick.put(listing.getItemId(), currentTick);
                    }
                } else {
                    // Each failed roll raises the listing's next chance through the failed-check
                    // count used by calcAutoBuyChance.
                    listing.incrementFailedChecks();
                    data.setDirty();
                }
            }
        }

        PlayerWealthData wealth = PlayerWealthData.get(server);

        // Handle expirations
        for (PlayerListing l : expired) {
            // The stack goes to the seller's bank as a pending item; when addPendingItem reports
            // false, the message below tells the seller the items were lost.
            data.listings.remove(l);
            boolean added = wealth.addPendingItem(l.getSellerUUID(), l.getItemStack());
            ServerPlayer seller = server.getPlayerList().getPlayer(l.getSellerUUID());
            // Only online sellers are told, and only while expiry notices are enabled.
            if (seller != null && MarketPriceData.get(server).isExpiryNotifyEnabled()) {
                if (added)
                    seller.sendSystemMessage(Component.literal(
                            "§e[Trade Post] Your " + l.getItemStack().getHoverName().getString()
                                    + " listing expired. Collect from Bank."));
                else
                    seller.sendSystemMessage(Component.literal(
                            "§c[Trade Post] Your " + l.getItemStack().getHoverName().getString()
                                    + " listing expired but your Bank is full (50 items). Items lost — collect pending items first."));
            }
        }

        // Handle partial buys — reduce quantity rather than deleting
        for (Map.Entry<PlayerListing, Integer> entry : partialBuys.entrySet()) {
            PlayerListing l  = entry.getKey();
            int qtyBought    = entry.getValue();
            // Guard so a listing gone from the list is not paid out.
            if (!data.listings.contains(l)) continue; // skip listings no longer present

            int originalQty  = l.getQuantity();
            int remaining    = originalQty - qtyBought;
            // Example: 25 per unit times 12 bought gives 300, credited even if only part of the
            // listing sold.
            long total       = l.getPricePerUnit() * qtyBought;
            String itemName  = l.getItemStack().getHoverName().getString();

            // The balance is credited before the transaction is recorded, so the logged balance
            // already includes this payment.
            wealth.addBalance(l.getSellerUUID(), total);
            wealth.addTransaction(l.getSellerUUID(), new Transaction(
                    System.currentTimeMillis(), Transaction.Type.SELL,
                    "System bought " + qtyBought + "x " + itemName
                            + (remaining > 0 ? " (partial, " + remaining + " remain)" : ""),
                    total, wealth.getBalance(l.getSellerUUID())));

            if (remaining <= 0) {
                data.listings.remove(l);
            } else {
                // Reduce quantity
                data.listings.remove(l);
                ItemStack newStack = l.getItemStack();
                // setCount is applied to the stack returned by getItemStack before it is handed to
                // the new listing.
                newStack.setCount(remaining);
                PlayerListing reduced = new PlayerListing(
                        l.getListingId(),
                        l.getSellerUUID(),
                        l.getSellerName(),
                        l.getItemId(),
                        newStack,
                        l.getPricePerUnit(),
                        l.getListedAtTick(),
                        l.getExpiryTick()
                );
                data.listings.add(reduced);
            }

            // Chat and the sale toast go only to an online seller; the broadcast below goes out
            // either way.
            ServerPlayer seller = server.getPlayerList().getPlayer(l.getSellerUUID());
            if (seller != null) {
                if (remaining <= 0)
                    seller.sendSystemMessage(Component.literal(
                            "§a[Trade Post] Your " + itemName + " listing was fully purchased for $" + total + "."));
                else
                    seller.sendSystemMessage(Component.literal(
                            "§a[Trade Post] " + qtyBought + "x " + itemName + " from your listing was purchased for $" + total
                                    + ". §7(" + remaining + " remaining)"));

                // The last argument tells the client whether the whole listing sold.
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(seller,
                        new com.telretro.network.packet.SyncSaleToastPacket(itemName, qtyBought, total, remaining <= 0));
            }

            String flavour = SYSTEM_BUY_MESSAGES[RANDOM.nextInt(SYSTEM_BUY_MESSAGES.length)];
            broadcastSystemBuy(server, l.getSellerName(), itemName, qtyBought, total, flavour);
        }

        // Failed-check updates alone mark the data dirty without resending the listing list; only
        // expirations or purchases trigger a full resync.
        boolean changed = !expired.isEmpty() || !partialBuys.isEmpty();
        if (changed) {
            data.setDirty();
            syncToAll(server, data);
        }

        // Sync demand modifiers to clients periodically (every 200 ticks)
        if (currentTick % 200 == 0) {
            syncDemandToAll(server, data, currentTick);
        }
    }

    // ─── Demand system ────────────────────────────────────────────────────────

    /** Key format: itemId for specific item, "CATEGORY_NAME" for category-wide, "ALL" for global */
    private final Map<String, double[]> demandModifiers = new HashMap<>(); // key → [value, appliedTick]

    /**
     * 24000 ticks, so a modifier falls linearly to zero twenty minutes after it was last applied.
     */
    private static final long DEMAND_DECAY_PERIOD = 24000L; // 20 minutes
    /**
     * Bounds for every stored modifier and for the combined value returned by
     * getItemDemandModifier.
     */
    public  static final double DEMAND_MOD_CAP   =  0.75;
    public  static final double DEMAND_MOD_FLOOR = -0.50;

    /** Apply a demand modifier to a specific item, category, or ALL. Clamped between -50% and +75%. */
    public void applyDemandModifier(String key, double delta, long currentTick) {
        // The current value is decayed first, then delta is added and the result clamped and
        // stored with the current tick. Example: +0.6 applied at tick 0 has decayed to 0.3 by tick
        // 12000; adding 0.6 gives 0.9, clamped to 0.75, and decay restarts from tick 12000.
        double existing = getDecayedModifier(key, currentTick);
        double newMod   = Math.max(DEMAND_MOD_FLOOR, Math.min(DEMAND_MOD_CAP, existing + delta));
        demandModifiers.put(key, new double[]{newMod, currentTick});
        setDirty();
    }

    /** Get the combined demand modifier for a specific item (item + its category + ALL). */
    public double getItemDemandModifier(String itemId, long currentTick) {
        // The item, category and "ALL" terms each decay on their own before being summed and
        // clamped; an item missing from the registry gets no category term, and the category key
        // is the enum constant's name.
        double direct   = getDecayedModifier(itemId, currentTick);

        Optional<MarketItem> opt = com.telretro.market.MarketRegistry.getById(itemId);
        double category = 0.0;
        if (opt.isPresent()) {
            String catKey = opt.get().getCategory().name();
            category = getDecayedModifier(catKey, currentTick);
        }

        double all = getDecayedModifier("ALL", currentTick);

        return Math.max(DEMAND_MOD_FLOOR, Math.min(DEMAND_MOD_CAP, direct + category + all));
    }

    /**
     * Linear decay. Example: 0.4 applied at tick 1000 gives 0.4 × (1 − 6000 / 24000) = 0.3 at tick
     * 7000 and 0 from tick 25000 on; fully decayed entries stay in the map with value 0.
     */
    private double getDecayedModifier(String key, long currentTick) {
        double[] entry = demandModifiers.get(key);
        if (entry == null) return 0.0;
        double basemod  = entry[0];
        double appliedTick = entry[1];
        double elapsed  = currentTick - appliedTick;
        double decayFraction = Math.min(1.0, elapsed / DEMAND_DECAY_PERIOD);
        return basemod * (1.0 - decayFraction);
    }

    /** Returns the combined decayed modifier of every active item with a non-negligible value, keyed by item ID. */
    public Map<String, Double> getAllDecayedModifiers(long currentTick) {
        // Only active registry items are visited, each with its combined item, category and "ALL"
        // value; values within ±0.001 are left out, keeping the map sent to clients small.
        Map<String, Double> result = new HashMap<>();
        for (MarketItem item : com.telretro.market.MarketRegistry.getActiveItems()) {
            double mod = getItemDemandModifier(item.getItemId(), currentTick);
            if (Math.abs(mod) > 0.001) result.put(item.getItemId(), mod);
        }
        return result;
    }

    // ─── Auto-buy chance ──────────────────────────────────────────────────────


    public static double calcAutoBuyChance(MinecraftServer server, PlayerListing listing,
                                           PlayerListingData data, long currentTick) {
        // An item missing from the registry is never bought. The reference price is base price ×
        // reference multiplier (7-day median when history exists, else current) × wealth scale ×
        // supply pressure, rounded and kept at least 1, and the listing price divided by it picks
        // the bands below.
        Optional<MarketItem> opt = MarketRegistry.getById(listing.getItemId());
        if (opt.isEmpty()) return 0.0;

        MarketItem item = opt.get();
        MarketPriceData prices = MarketPriceData.get(server);

        // Comparison price uses the 7-day median when available
        double refMult;
        if (prices.has7dHistory(item.getItemId())) {
            refMult = prices.getMedianMultiplier7d(item.getItemId());
        } else {
            refMult = prices.getMultiplier(item.getItemId());
        }

        long refPrice = Math.max(1L, Math.round(
                item.getBasePrice()
                        * refMult
                        * PriceManager.getWealthScaleFactor(server)
                        * PriceManager.getSupplyPressure(server, item)
        ));

        double ratio = (double) listing.getPricePerUnit() / refPrice;

        // Above twice the reference price the chance is 0, whatever supply or demand says.
        if (ratio > 2.0) return 0.0;

        double cap;
        double checksToReachCap;

        // Each band interpolates linearly over its width. Example: ratio 1.15 gives t = 0.5, so
        // cap = 0.50 − 0.075 = 0.425 and checksToReachCap = 12 + 1.5 = 13.5.
        if (ratio <= 0.80) {
            // Clearly underpriced
            cap              = 0.85;
            checksToReachCap = 10;
        } else if (ratio <= 1.00) {
            // At or below median — motivated
            double t   = (ratio - 0.80) / 0.20;
            cap              = 0.85 - t * 0.20;  // 0.85 → 0.65
            checksToReachCap = 10;
        } else if (ratio <= 1.10) {
            // Marginally above median — slower
            double t   = (ratio - 1.00) / 0.10;
            cap              = 0.65 - t * 0.15;  // 0.65 → 0.50
            checksToReachCap = 10   + t * 2.0;   // 10 → 12 checks
        } else if (ratio <= 1.20) {
            // Moderately above median — uncertain
            double t   = (ratio - 1.10) / 0.10;
            cap              = 0.50 - t * 0.15;  // 0.50 → 0.35
            checksToReachCap = 12   + t * 3.0;   // 12 → 15 checks
        } else if (ratio <= 1.30) {
            // Meaningfully above median — unlikely
            double t   = (ratio - 1.20) / 0.10;
            cap              = 0.35 - t * 0.15;  // 0.35 → 0.20
            checksToReachCap = 15   + t * 3.0;   // 15 → 18 checks
        } else if (ratio <= 1.50) {
            // Well above median — very unlikely
            double t   = (ratio - 1.30) / 0.20;
            cap              = 0.20 - t * 0.10;  // 0.20 → 0.10
            checksToReachCap = 18   + t * 2.0;   // 18 → 20 checks
        } else if (ratio <= 1.75) {
            // 50-75% above median — extremely unlikely
            double t   = (ratio - 1.50) / 0.25;
            cap              = 0.10 - t * 0.07;  // 0.10 → 0.03
            checksToReachCap = 20;
        } else {
            // 75-100%+ above median — near zero
            double t   = (ratio - 1.75) / 0.25;
            cap              = 0.03 * (1.0 - t); // 0.03 → 0
            checksToReachCap = 20;
        }

        // Supply scarcity bonus — raises the cap when supply is very low
        double supply = prices.getSupply(item.getItemId());
        // Scarcity can push the cap above 0.85, but never past 1.0.
        if (supply <= CRITICAL_SUPPLY_THRESHOLD) {
            cap = Math.min(1.0, cap * 1.2);               // +20% on cap
        } else if (supply >= FLOODED_SUPPLY_THRESHOLD) {
            // Flooded — ease off
            cap = cap * 0.5;
        }

        // Never return less than a tiny floor
        cap = Math.max(0.001, cap);

        // Demand modifier — positive boosts interest, negative reduces it.
        // The modifier ranges from -50% to +75%.
        // e.g. +0.5 → cap multiplied by 1.25, -0.3 → cap multiplied by 0.85
        double demandMod = data.getItemDemandModifier(item.getItemId(), currentTick);
        // The multiplier ranges from 0.75 at the −0.50 floor to 1.375 at the +0.75 cap. Example:
        // cap 0.4 with modifier +0.5 becomes 0.5.
        cap = cap * (1.0 + demandMod * 0.5);
        cap = Math.max(0.001, Math.min(1.0, cap));

        // Per-check increment based on checks needed to reach cap
        double increment = cap / Math.max(1.0, checksToReachCap);

        // Accumulated based on failed checks — starts at increment, grows with each failed check
        int failed = listing.getFailedChecks();
        // The chance climbs by one increment per failed check until it reaches the cap. Example:
        // cap 0.425 over 13.5 checks gives an increment of about 0.0315, so a new listing has
        // about a 3.1% chance, 12 failures give about 40.9%, and from 13 failures on the chance
        // stays at 0.425.
        return Math.min(cap, increment * (failed + 1));
    }

    /** Expose price ratio for UI display. */
    public static double calcPriceRatio(MinecraftServer server, PlayerListing listing, long currentTick) {
        // Divides by PriceManager.getBuyPrice rather than the median-based reference used for
        // auto-buys, so the displayed ratio can differ from the one that drives buying; an
        // unregistered item shows 1.0.
        Optional<MarketItem> opt = com.telretro.market.MarketRegistry.getById(listing.getItemId());
        if (opt.isEmpty()) return 1.0;
        MarketItem item = opt.get();
        long referencePrice = com.telretro.market.PriceManager.getBuyPrice(server, item);
        return (double) listing.getPricePerUnit() / referencePrice;
    }

    /**
     * Sends the entire listing list to every connected player, not just the changes.
     */
    public static void syncToAll(MinecraftServer server, PlayerListingData data) {
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new SyncListingsPacket(data.getAll()));
    }

    public static void syncToAll(MinecraftServer server) { syncToAll(server, get(server)); }

    /**
     * Sends the full list to a single player.
     */
    public static void syncToPlayer(MinecraftServer server, ServerPlayer player) {
        PlayerListingData data = get(server);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new SyncListingsPacket(data.getAll()));
    }

    public static void syncDemandToAll(MinecraftServer server, PlayerListingData data, long currentTick) {
        // The decayed map is computed once and the same map is sent to each online player.
        Map<String, Double> decayed = data.getAllDecayedModifiers(currentTick);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                    player, new SyncDemandPacket(decayed));
        }
    }

    public static void broadcastPlayerBuy(MinecraftServer server,
                                          String buyerName, String sellerName,
                                          String itemName, int qty, long total) {
        // The bold prefix is followed by a non-bold body; the § codes switch colours (white names,
        // grey text, green price).
        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component.literal("[Trade Post] ")
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withBold(true))
                .append(net.minecraft.network.chat.Component.literal(
                                "§f" + buyerName + " §7bought §f" + sellerName + "§7's §f"
                                        + itemName + " §7(x" + qty + ") for §a$" + total + "§7.")
                        .withStyle(net.minecraft.network.chat.Style.EMPTY.withBold(false)));
        for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers())
            p.sendSystemMessage(msg);
    }

    /**
     * Calculates how many units the system buys, based on price ratio choosing
     * from four tiers: 1-8, 9-16, 17-32, 33-64.
     *
     * The probability of each tier shifts depending on the price ratio:
     *
     * ratio ≤ 0.80 → cheap:       10% tier1, 20% tier2, 30% tier3, 40% tier4
     * ratio 0.80–1.00 → toward market:  40% tier1, 30% tier2, 20% tier3, 10% tier4
     * ratio 1.00–1.30 → toward high:    70% tier1, 20% tier2,  8% tier3,  2% tier4
     * ratio 1.30–1.50 → toward greedy:  80% tier1, 15% tier2,  4% tier3,  1% tier4
     * ratio > 1.50   → greedy weights
     *
     * Always clamped to listing.getQuantity().
     */
    public static int calcBuyQuantity(PlayerListing listing, double priceRatio) {
        // Example: at ratio 0.7 the cheap weights apply; a roll of 0.25 passes tier 1 (cumulative
        // 0.10) and lands in tier 2 (0.30), so 9 + nextInt(8) gives 9 to 16 units, then capped by
        // the listing's quantity. If the roll exceeds every cumulative sum, the default of 1 unit
        // is used.
        int available = listing.getQuantity();
        if (available <= 0) return 0;

        double[] weights = qtyWeightsForRatio(priceRatio);
        double roll = RANDOM.nextDouble();
        double cumulative = 0;
        int[] tierMin  = {1, 9, 17, 33};
        int[] tierMax  = {8, 16, 32, 64};

        int boughtMax = 1;
        for (int i = 0; i < 4; i++) {
            cumulative += weights[i];
            if (roll < cumulative) {
                int lo = tierMin[i];
                int hi = tierMax[i];
                boughtMax = lo + RANDOM.nextInt(hi - lo + 1);
                break;
            }
        }
        return Math.min(boughtMax, available);
    }

    /** Returns weight array [tier1, tier2, tier3, tier4] for a given price ratio. */
    private static double[] qtyWeightsForRatio(double ratio) {
        // The named tables apply exactly at 0.80 and below and above 1.50; between, weights are
        // interpolated. Example: ratio 0.9 gives t = 0.5 and 0.25 for every tier. Clones are
        // returned so the local tables are never handed out.
        double[] cheap   = {0.10, 0.20, 0.30, 0.40};
        double[] market  = {0.40, 0.30, 0.20, 0.10};
        double[] high    = {0.70, 0.20, 0.08, 0.02};
        double[] greedy  = {0.80, 0.15, 0.04, 0.01};
        double[] out = new double[4];

        // Interpolate between tiers based on price ratio
        if (ratio <= 0.80) return cheap.clone();
        if (ratio <= 1.00) {
            // Interpolate cheap → market
            double t = (ratio - 0.80) / 0.20;
            for (int i = 0; i < 4; i++) out[i] = cheap[i] + t * (market[i] - cheap[i]);
        } else if (ratio <= 1.30) {
            // Interpolate market → high
            double t = (ratio - 1.00) / 0.30;
            for (int i = 0; i < 4; i++) out[i] = market[i] + t * (high[i] - market[i]);
        } else if (ratio <= 1.50) {
            // Interpolate high → greedy
            double t = (ratio - 1.30) / 0.20;
            for (int i = 0; i < 4; i++) out[i] = high[i] + t * (greedy[i] - high[i]);
        } else {
            return greedy.clone();
        }

        // Normalise so the weights sum to 1
        double sum = 0;
        // Interpolating two tables that each sum to 1 already sums to 1, so this only corrects
        // floating-point drift.
        for (double w : out) sum += w;
        if (sum > 0) {
            for (int i = 0; i < 4; i++) out[i] /= sum;
        }
        return out;
    }

    /**
     * Names the seller but no buyer; the flavour line follows in italics (§o).
     */
    private static void broadcastSystemBuy(MinecraftServer server, String sellerName, String itemName,
                                           int qty, long total, String flavour) {
        Component msg = Component.literal("[Trade Post] ")
                .withStyle(Style.EMPTY.withBold(true))
                .append(Component.literal("§f" + sellerName + "§7's §f" + itemName
                                + " §7(x" + qty + ") was purchased for §a$" + total + "§7. ")
                        .withStyle(Style.EMPTY.withBold(false)))
                .append(Component.literal("§o" + flavour)
                        .withStyle(Style.EMPTY.withBold(false)));
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            p.sendSystemMessage(msg);
    }

    /**
     * The window lies from 72000 ticks up to, but not including, 144000 ticks, since nextDouble is
     * below 1.
     */
    public static long randomExpiryTick(long listedAtTick) {
        // Default: uniform between MIN_LISTING_TICKS and MAX_LISTING_TICKS
        long window = MIN_LISTING_TICKS + (long)(RANDOM.nextDouble() * (MAX_LISTING_TICKS - MIN_LISTING_TICKS));
        return listedAtTick + window;
    }

    /**
     * Price-aware expiry. Listings priced above the demand tier expire faster.
     * priceRatio: 1.0 = at demand price, 2.0 = double demand price.
     * The random extra time beyond MIN shrinks linearly as priceRatio goes 1.0→2.0+.
     */
    public static long randomExpiryTick(long listedAtTick, double priceRatio) {
        // Example: ratio 1.5 gives shrink 0.5, so the window is 72000 plus up to 36000 ticks;
        // ratio 1.0 or lower keeps the full range, and 2.0 or higher gives exactly 72000.
        double shrink = Math.max(0.0, Math.min(1.0, 2.0 - priceRatio));
        // shrink=1.0 at ratio≤1.0 (max window), shrink=0.0 at ratio≥2.0 (min window)
        long window = (long)(MIN_LISTING_TICKS + RANDOM.nextDouble() * (MAX_LISTING_TICKS - MIN_LISTING_TICKS) * shrink);
        // Clamp: a listing always survives at least MIN_LISTING_TICKS
        window = Math.max(MIN_LISTING_TICKS, window);
        return listedAtTick + window;
    }
}
