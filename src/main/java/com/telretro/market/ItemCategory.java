package com.telretro.market;

/**
 * Market categories. The constant names are stored and compared as strings (event categories,
 * /marketitem add), so they must not be renamed. ALL is the catch-all tab.
 */
public enum ItemCategory {
    ALL("All"),
    FOOD("Food"),
    ORE("Ores"),
    MOB_DROP("Mob Drops"),
    RARE("Rare");

    private final String displayName;

    ItemCategory(String displayName) {
        this.displayName = displayName;
    }

    /** Label of the category's tab in the Market screen. */
    public String getDisplayName() { return displayName; }
}
