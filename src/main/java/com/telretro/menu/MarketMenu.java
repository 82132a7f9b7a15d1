/*
 * Holds a copy of market state for the Exchange screen, filled by setters: multipliers, 1, 3 and
 * 7-day snapshot multipliers, 7-day medians, supply levels, demand modifiers, wealth scale,
 * listings and balance. From these it recomputes buy and sell prices with PriceManager's formula
 * minus the server-request spike and bonus, and derives percent changes, demand state, a market
 * label and a monopoly holder. Each setter replaces its map or list with a copy, and missing
 * entries fall back to defaults: multiplier, snapshot and supply 1.0, demand 0.0.
 */
package com.telretro.menu;

import com.telretro.data.PlayerListing;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu for the Exchange (MarketScreen).
 * Holds no real inventory slots — it's a pure display/interaction screen.
 */
public class MarketMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private long balance = 0L;
    private Map<String, Double> multipliers = new HashMap<>();
    private Map<String, Double> snapshots1d = new HashMap<>();
    private Map<String, Double> snapshots3d = new HashMap<>();
    private Map<String, Double> snapshots7d = new HashMap<>();
    private List<ItemStack> pendingItems = new ArrayList<>();
    private Map<String, Double> medianMultipliers = new HashMap<>();
    private double wealthScale = 1.0;

    private Map<String, Double> supplyLevels      = new HashMap<>();
    private Map<String, Double> demandModifiers   = new HashMap<>();

    /**
     * Item ids with 7-day history; getMedianBuyPrice prices from the median only for these.
     */
    private Set<String> has7dHistoryItems = new HashSet<>();
    private List<PlayerListing> listings = new ArrayList<>();
    /**
     * Copies the list; getListings hands out a read-only view of it.
     */
    public void setListings(List<PlayerListing> l) {
        listings = new ArrayList<>(l);
    }

    public List<PlayerListing> getListings() {
        return Collections.unmodifiableList(listings);
    }


    /** Server-side constructor */
    public MarketMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(ModMenuTypes.MARKET_MENU.get(), containerId);
        this.pos = pos;
    }

    /** Client-side constructor */
    public MarketMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, buf.readBlockPos());
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    // ---- Data setters (server pushes these) --------------------------------

    public void setBalance(long b) { this.balance = b; }

    public long getBalance() { return balance; }

    public void setMultipliers(Map<String, Double> m) { this.multipliers = new HashMap<>(m); }

    public double getMultiplier(String itemId) {
        return multipliers.getOrDefault(itemId, 1.0);
    }

    /**
     * Reads the 1-day map; setSnapshots and setSnapshots1d both replace that same map.
     */
    public double getSnapshotMultiplier(String itemId) { return snapshots1d.getOrDefault(itemId, 1.0); }

    public void setSnapshots(Map<String, Double> s) { this.snapshots1d = new HashMap<>(s); }

    /**
     * With no data both sides default to 1.0, giving 0%.
     */
    public double get1dChangePercent(String itemId) {
        return pctChange(multipliers.getOrDefault(itemId, 1.0), snapshots1d, itemId);
    }
    public double get3dChangePercent(String itemId) {
        return pctChange(multipliers.getOrDefault(itemId, 1.0), snapshots3d, itemId);
    }
    public double get7dChangePercent(String itemId) {
        return pctChange(multipliers.getOrDefault(itemId, 1.0), snapshots7d, itemId);
    }
    /** Same as get1dChangePercent. */
    public double get24hChangePercent(String itemId) { return get1dChangePercent(itemId); }

    private double pctChange(double current, Map<String, Double> snap, String itemId) {
        double snapshot = snap.getOrDefault(itemId, 1.0);
        // A zero snapshot gives 0% instead of dividing by zero; e.g. current 1.1 against 0.88
        // gives 25%.
        if (snapshot == 0) return 0.0;
        return ((current - snapshot) / snapshot) * 100.0;
    }

    public void setSnapshots1d(Map<String, Double> s) { this.snapshots1d = new HashMap<>(s); }

    public void setSnapshots3d(Map<String, Double> s) { this.snapshots3d = new HashMap<>(s); }

    public void setSnapshots7d(Map<String, Double> s) { this.snapshots7d = new HashMap<>(s); }

    public void setMedianMultipliers(Map<String, Double> m) { this.medianMultipliers = new HashMap<>(m); }

    /**
     * Falls back to the current multiplier when no median is stored.
     */
    public double getMedianMultiplier(String itemId) { return medianMultipliers.getOrDefault(itemId, getMultiplier(itemId)); }

    public void setWealthScale(double ws) { this.wealthScale = ws; }
    public double getWealthScale() { return wealthScale; }

    public void setSupplyLevels(Map<String,Double> s) { this.supplyLevels = new HashMap<>(s); }
    public double getSupply(String itemId) { return supplyLevels.getOrDefault(itemId, 1.0); }

    public void setDemandModifiers(Map<String,Double> d) { this.demandModifiers = new HashMap<>(d); }

    // Replicate the server-side supply pressure formula client-side
    private double supplyPressure(String itemId, double equilibrium, double volatility) {
        double supply = supplyLevels.getOrDefault(itemId, 1.0);
        // Supply is floored at 0.001 before dividing, and the result is capped at 20.
        double raw = Math.pow(equilibrium / Math.max(0.001, supply), 1.2 * volatility);
        return Math.min(raw, PriceManager.SUPPLY_MULTIPLIER_CAP);
    }

    public long getBuyPrice(String itemId) {
        return MarketRegistry.getById(itemId).map(item -> {
            double mult = multipliers.getOrDefault(itemId, 1.0);
            double equilibrium = categoryEquilibrium(item);
            double supPress = supplyPressure(itemId, equilibrium, item.getVolatility());
            // Same product as PriceManager.getBuyPrice except the server-request spike factor,
            // which the client does not receive; uses the pushed wealth scale. Unknown item ids
            // price at 1.
            return Math.max(1L, Math.round(item.getBasePrice() * mult * wealthScale * supPress));
        }).orElse(1L);
    }

    // Median-based price.
    // Falls back to the current buy price if no 7d history exists for this item.
    public long getMedianBuyPrice(String itemId) {
        // Only the multiplier changes: supply pressure and wealth scale stay current, so base 100,
        // median 1.1, wealth 1.0 and pressure 1.0 give 110.
        if (!has7dHistory(itemId)) return getBuyPrice(itemId);
        return MarketRegistry.getById(itemId).map(item -> {
            double med = medianMultipliers.getOrDefault(itemId, getMultiplier(itemId));
            double equilibrium = categoryEquilibrium(item);
            double supPress = supplyPressure(itemId, equilibrium, item.getVolatility());
            return Math.max(1L, Math.round(item.getBasePrice() * med * wealthScale * supPress));
        }).orElse(getBuyPrice(itemId));
    }

    public boolean has7dHistory(String itemId) { return has7dHistoryItems.contains(itemId); }
    public void setHas7dHistoryItems(Set<String> items) { this.has7dHistoryItems = new HashSet<>(items); }

    public long getSellPrice(String itemId) {
        // Built on the client buy price, which has no spike, and leaves out the request sell
        // bonus.
        return Math.max(1L, Math.round(getBuyPrice(itemId) * 0.60));
    }

    // Mirrors PriceManager.CATEGORY_EQUILIBRIUM — needed for client-side supply pressure calculation
    private static double categoryEquilibrium(MarketItem item) {
        // The default covers ALL and any other category, matching the server's fallback of 1.0.
        return switch (item.getCategory()) {
            case FOOD     -> 1.20;
            case ORE      -> 0.90;
            case MOB_DROP -> 0.80;
            case RARE     -> 0.50;
            default       -> 1.00;
        };
    }

    public double getDemandModifier(String itemId) {
        return demandModifiers.getOrDefault(itemId, 0.0);
    }

    /**
     * Returns the seller holding at least 60% of the item's listings, but only when there are 3 or
     * more; 3 of 5 is exactly 0.60 and counts, 2 of 4 does not. At most one seller can reach 60%,
     * so the map's iteration order does not change the result.
     */
    public String getMonopolyHolder(String itemId) {
        List<PlayerListing> itemListings = listings.stream()
            .filter(listing -> listing.getItemId().equals(itemId))
            .collect(Collectors.toList());
        if (itemListings.size() < 3) return null;
        Map<String, Long> counts = new HashMap<>();
        for (PlayerListing listing : itemListings) counts.merge(listing.getSellerName(), 1L, Long::sum);
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            if ((double) entry.getValue() / itemListings.size() >= 0.60) return entry.getKey();
        }
        return null;
    }

    public enum DemandState { HIGH, RISING, MODERATE, FALLING }

    /** Returns the composite demand state for a given item. */
    public DemandState getDemandState(String itemId) {
        double eventMod   = getDemandModifier(itemId); // event demand push
        double trendSignal = get7dChangePercent(itemId) / 100.0; // price momentum
        double combined   = eventMod + trendSignal * 0.15; // momentum shifts demand perception
        // Thresholds are checked in order, e.g. modifier 0.10 with a -20% week gives 0.10 - 0.03 =
        // 0.07, RISING; modifier 0 with +40% gives 0.06, also RISING.
        if (combined > 0.20) return DemandState.HIGH;
        if (combined > 0.05) return DemandState.RISING;
        if (combined < -0.08) return DemandState.FALLING;
        return DemandState.MODERATE;
    }

    /** Returns a short market comparison label vs 7d median */
    public String getMarketLabel(String itemId, long buyPrice) {
        // -1.0 marks a missing median, which reads as "At Market".
        double medMult = medianMultipliers.getOrDefault(itemId, -1.0);
        if (medMult < 0) return "At Market";
        double currentMult = multipliers.getOrDefault(itemId, 1.0);
        // Compares multipliers only, with ±8% counting as at market; e.g. current 1.2 against
        // median 1.0 is "Above Market".
        double ratio = currentMult / medMult;
        if (ratio > 1.08) return "Above Market";
        if (ratio < 0.92) return "Below Market";
        return "At Market";
    }

    /**
     * Copies the list; the getter returns the menu's own list.
     */
    public void setPendingItems(List<ItemStack> items) { this.pendingItems = new ArrayList<>(items); }
    public List<ItemStack> getPendingItems() { return pendingItems; }

    public BlockPos getPos() { return pos; }
}
