package com.telretro.market;

/**
 * One item the market trades: its registry id, the name shown to players, its category, the
 * base price before multipliers and how strongly supply moves its price.
 */
public class MarketItem {

    private final String       itemId;       // Minecraft registry name, e.g. "minecraft:diamond"
    private final String       displayName;
    private final ItemCategory category;
    private final double       basePrice;
    private final double       volatility;

    public MarketItem(String itemId, String displayName, ItemCategory category,
                      double basePrice, double volatility) {
        this.itemId      = itemId;
        this.displayName = displayName;
        this.category    = category;
        this.basePrice   = basePrice;
        this.volatility  = volatility;
    }

    // ── Getters ──────────────────────────────────────────────────────────────────

    public String       getItemId()      { return itemId; }
    public String       getDisplayName() { return displayName; }
    public ItemCategory getCategory()    { return category; }
    public double       getBasePrice()   { return basePrice; }
    public double       getVolatility()  { return volatility; }
}
