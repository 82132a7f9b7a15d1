/*
 * Keeps the market's item catalogue. It combines a fixed table of built-in definitions (filled by
 * the static block), custom items, and a set of disabled IDs. Whenever addCustomItem,
 * removeCustomItem or setItemEnabled changes state, it rebuilds activeItems, an unmodifiable
 * snapshot that the query methods read. A rebuild drops disabled IDs, repeated IDs, blacklisted
 * built-ins and IDs that resolve to air in the game's item registry. loadCustomItems and
 * loadDisabledItems do not rebuild, so call init or rebuildActiveItems after loading for the
 * loaded state to reach the queries. scanUnregisteredItems and guessItem find game items missing
 * from the market and sketch a starting entry for them.
 */
package com.telretro.market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class MarketRegistry {
    /**
     * Filled only through add() from the static block, so it is complete as soon as the class is
     * loaded; its order is the order built-ins take in the active list.
     */
    private static final List<MarketItem> ALL_DEFINITIONS = new ArrayList<>();
    /**
     * addCustomItem keeps one entry per ID, but loadCustomItems copies whatever list it gets, so
     * repeats are possible here; rebuildActiveItems and getAllKnownItems keep only the first.
     */
    private static final List<MarketItem> customItems = new ArrayList<>();
    /**
     * Holds IDs of built-in or custom items alike; an ID that matches nothing is stored and simply
     * has no effect.
     */
    private static final Set<String> disabledItems = new HashSet<>();
    /**
     * Empty until the first rebuild; it is replaced as a whole and never edited in place, so a
     * list a caller already holds stays a fixed snapshot.
     */
    private static List<MarketItem> activeItems = Collections.emptyList();

    // ── Blacklist: skip blocks, decorative items, spawn eggs and buckets ──
    private static final List<String> ID_SUFFIX_BLACKLIST = List.of(
        "_spawn_egg", "_bucket",
        // Block variants
        "_button", "_fence", "_fence_gate", "_slab", "_stairs", "_wall",
        "_door", "_trapdoor", "_sign", "_banner", "_bed",
        "_pressure_plate", "_torch",
        "_sapling", "_leaves", "_log", "_wood", "_planks",
        "_bark", "_carpet", "_wool", "_glass_pane",
        "_glass", "_pane", "_glazed_terracotta", "_terracotta",
        "_concrete", "_concrete_powder", "_bricks", "_pillar",
        "_block"
    );

    // ── Exact-match blacklist ──
    private static final Set<String> EXACT_BLACKLIST = Set.of(
        "minecraft:bucket", "minecraft:water_bucket", "minecraft:lava_bucket",
        "minecraft:milk_bucket", "minecraft:powder_snow_bucket",
        "minecraft:torch", "minecraft:soul_torch", "minecraft:redstone_torch",
        "minecraft:stick",
        // Raw building blocks
        "minecraft:dirt", "minecraft:sand", "minecraft:gravel", "minecraft:cobblestone",
        "minecraft:stone", "minecraft:oak_log", "minecraft:oak_planks", "minecraft:glass",
        "minecraft:crafting_table", "minecraft:furnace", "minecraft:chest",
        "minecraft:oak_door", "minecraft:oak_fence", "minecraft:oak_slab", "minecraft:oak_stairs",
        "minecraft:dragon_breath"
    );

    /**
     * The static block has already run by the time this executes, so only the disabled and custom
     * state loaded so far decides the result.
     */
    public static void init() {
        rebuildActiveItems();
    }

    // ══════════════════════════════════════
    // ACTIVE ITEM MANAGEMENT
    // ══════════════════════════════════════

    public static void rebuildActiveItems() {
        // Built into a local list and published in one assignment at the end, so getActiveItems
        // never returns a half-built list.
        List<MarketItem> active = new ArrayList<>();
        // The first entry for an ID wins, and built-ins are scanned first; if "minecraft:wheat" is
        // active as a built-in at 2.0, a custom wheat entry priced 5.0 is skipped. A custom entry
        // only shows if the built-in with the same ID was blacklisted or missing from the game.
        Set<String> seen = new HashSet<>();

        // Add built-in items that are still registered in the game and not disabled
        for (MarketItem def : ALL_DEFINITIONS) {
            String id = def.getItemId();
            // The cheap set and string checks run before the registry lookup.
            if (!seen.contains(id) && !isBlacklisted(id) && !disabledItems.contains(id)) {
                // Only include if the item actually exists in the game
                Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .get(ResourceLocation.parse(id));
                // The item registry answers an unknown ID with air, so this test removes
                // definitions whose item is not in the running game.
                if (item != null && item != net.minecraft.world.item.Items.AIR) {
                    active.add(def);
                    seen.add(id);
                }
            }
        }

        // Add custom items that exist in the game and not disabled
        for (MarketItem def : customItems) {
            String id = def.getItemId();
            // Unlike built-ins, custom items are not run through isBlacklisted, so a custom entry
            // for an ID such as "minecraft:oak_planks" still becomes active.
            if (!seen.contains(id) && !disabledItems.contains(id)) {
                Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .get(ResourceLocation.parse(id));
                if (item != null && item != net.minecraft.world.item.Items.AIR) {
                    active.add(def);
                    seen.add(id);
                }
            }
        }

        // Read-only wrapper over the local list, which nothing else references.
        activeItems = Collections.unmodifiableList(active);
    }

    /**
     * An existing entry with the same ID is removed and the new one is appended at the end. Adding
     * an item also clears its disabled flag, so it appears straight away.
     */
    public static void addCustomItem(MarketItem item) {
        // Avoid duplicate IDs
        customItems.removeIf(i -> i.getItemId().equals(item.getItemId()));
        customItems.add(item);
        // Re-enable if it was disabled
        disabledItems.remove(item.getItemId());
        rebuildActiveItems();
    }

    /**
     * Leaves disabledItems untouched, and a built-in with the same ID stays in the market.
     */
    public static void removeCustomItem(String itemId) {
        customItems.removeIf(i -> i.getItemId().equals(itemId));
        rebuildActiveItems();
    }

    /**
     * Works for any ID string, built-in or custom, and rebuilds so the change shows in queries at
     * once.
     */
    public static void setItemEnabled(String itemId, boolean enabled) {
        if (enabled) {
            disabledItems.remove(itemId);
        } else {
            disabledItems.add(itemId);
        }
        rebuildActiveItems();
    }

    /**
     * Only looks at the disabled set, so it returns true even for IDs the market does not know.
     */
    public static boolean isItemEnabled(String itemId) {
        return !disabledItems.contains(itemId);
    }

    /**
     * Linear scan over the custom list; true even if the item is disabled or not in the game.
     */
    public static boolean isCustomItem(String itemId) {
        return customItems.stream().anyMatch(i -> i.getItemId().equals(itemId));
    }

    /**
     * Linear scan over the built-in table; true even if the ID is blacklisted or disabled.
     */
    public static boolean isHardcodedItem(String itemId) {
        return ALL_DEFINITIONS.stream().anyMatch(i -> i.getItemId().equals(itemId));
    }

    /**
     * A read-only view, not a copy, so it reflects later adds and removes.
     */
    public static List<MarketItem> getCustomItems() {
        return Collections.unmodifiableList(customItems);
    }

    /**
     * A read-only view that tracks later enable/disable calls.
     */
    public static Set<String> getDisabledItems() {
        return Collections.unmodifiableSet(disabledItems);
    }

    // ══════════════════════════════════════
    // PERSISTENCE: Load
    // ══════════════════════════════════════

    public static void loadCustomItems(List<MarketItem> items) {
        // Replaces the contents without repeat checks or a rebuild; the active list keeps its old
        // contents until rebuildActiveItems runs.
        customItems.clear();
        customItems.addAll(items);
    }

    public static void loadDisabledItems(Set<String> ids) {
        // Replaces the set without a rebuild, like loadCustomItems.
        disabledItems.clear();
        disabledItems.addAll(ids);
    }

    /**
     * Scan ALL registered items in the game and return the sorted IDs of
     * those not in our market and not blacklisted.
     */
    public static List<String> scanUnregisteredItems() {
        // Known IDs include disabled items and custom items whose item is absent, so none of these
        // are reported as unregistered.
        Set<String> known = new HashSet<>();
        for (MarketItem m : ALL_DEFINITIONS) known.add(m.getItemId());
        for (MarketItem m : customItems) known.add(m.getItemId());

        List<String> unregistered = new ArrayList<>();
        for (Map.Entry<ResourceKey<net.minecraft.world.item.Item>, net.minecraft.world.item.Item> entry :
                net.minecraft.core.registries.BuiltInRegistries.ITEM.entrySet()) {
            // The key's location gives the "namespace:path" form used throughout this class.
            String id = entry.getKey().location().toString();
            if (!known.contains(id) && !isBlacklisted(id)) {
                // Air is in the item registry but must never be offered.
                if (entry.getValue() != net.minecraft.world.item.Items.AIR) {
                    unregistered.add(id);
                }
            }
        }
        // Sorted as plain strings, so IDs sharing a namespace end up next to each other.
        Collections.sort(unregistered);
        return unregistered;
    }

    /**
     * Generate a guessed MarketItem for an unregistered item based on name patterns.
     */
    public static MarketItem guessItem(String itemId) {
        // Takes the part after the first colon. For example, "minecraft:glow_ink_sac" gives
        // "glow_ink_sac" and then the display name "Glow Ink Sac". Empty pieces from doubled
        // underscores stay empty, which leaves doubled spaces.
        String name = itemId.contains(":") ? itemId.split(":")[1] : itemId;
        String displayName = Arrays.stream(name.split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" "));

        // Guess category & base price from name patterns
        ItemCategory category = ItemCategory.MOB_DROP;
        // Used when no pattern below matches: MOB_DROP at 15.0 with volatility 1.0.
        double basePrice = 15.0;
        double volatility = 1.0;

        // Plain substring tests, with the first matching group winning. For example,
        // "crystal_heart" matches "crystal" here and becomes ORE at 10.0 before the mob-drop group
        // with "heart" is reached.
        if (name.contains("ingot") || name.contains("ore") || name.contains("nugget")
                || name.contains("gem") || name.contains("crystal") || name.contains("shard")
                || name.contains("dust") || name.contains("alloy")) {
            category = ItemCategory.ORE;
            // For example, "tin_ingot" is priced at 20.0, while "tin_nugget" and "raw_tin_ore" are
            // priced at 10.0.
            basePrice = name.contains("ingot") ? 20.0 : 10.0;
            volatility = 0.9;
        } else if (name.contains("seed") || name.contains("crop") || name.contains("fruit")
                || name.contains("food") || name.contains("cooked") || name.contains("meat")
                || name.contains("bread") || name.contains("pie") || name.contains("soup")
                || name.contains("stew") || name.contains("berry") || name.contains("mushroom")) {
            category = ItemCategory.FOOD;
            basePrice = 5.0;
            volatility = 0.7;
        } else if (name.contains("feather") || name.contains("hide") || name.contains("scale")
                || name.contains("fang") || name.contains("claw") || name.contains("bone")
                || name.contains("horn") || name.contains("eye") || name.contains("heart")
                || name.contains("tooth") || name.contains("pelt") || name.contains("fur")) {
            // The category is the same as the default; a match here only raises the price to 20.0
            // and volatility to 1.1. For example, "bone_meal" lands here through "bone".
            category = ItemCategory.MOB_DROP;
            basePrice = 20.0;
            volatility = 1.1;
        }

        // The guess is only returned, not stored; it must go through addCustomItem to become part
        // of the market.
        return new MarketItem(itemId, displayName, category, basePrice, volatility);
    }

    // ══════════════════════════════════════
    // QUERIES
    // ══════════════════════════════════════

    public static List<MarketItem> getActiveItems() { return activeItems; }

    public static List<MarketItem> getByCategory(ItemCategory cat) {
        // ALL returns the active list itself instead of a filtered copy.
        if (cat == ItemCategory.ALL) return activeItems;
        // A new unmodifiable list on each call, in active-list order.
        return activeItems.stream().filter(i -> i.getCategory() == cat).toList();
    }

    public static Optional<MarketItem> getById(String itemId) {
        // Searches the active list only, so disabled, blacklisted or missing items come back
        // empty.
        return activeItems.stream().filter(i -> i.getItemId().equals(itemId)).findFirst();
    }

    /**
     * Unlike the active list, this includes blacklisted, disabled and missing items; for a shared
     * ID the built-in entry beats the custom one. The result is a fresh mutable list.
     */
    public static List<MarketItem> getAllKnownItems() {
        List<MarketItem> all = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (MarketItem i : ALL_DEFINITIONS) {
            if (seen.add(i.getItemId())) all.add(i);
        }
        for (MarketItem i : customItems) {
            if (seen.add(i.getItemId())) all.add(i);
        }
        return all;
    }

    // ══════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════

    private static void add(String id, String name, ItemCategory cat, double price, double volatility) {
        // Appends without a repeat check; repeated IDs are handled later by the seen sets.
        ALL_DEFINITIONS.add(new MarketItem(id, name, cat, price, volatility));
    }

    /**
     * Suffix test first. For example, "minecraft:iron_block" ends in "_block" and is rejected
     * there. Bare IDs such as "minecraft:glass" have no underscore before the suffix, which is why
     * they are also in the exact list.
     */
    public static boolean isBlacklisted(String itemId) {
        for (String suffix : ID_SUFFIX_BLACKLIST) {
            if (itemId.endsWith(suffix)) return true;
        }
        if (EXACT_BLACKLIST.contains(itemId)) return true;
        // Also catches IDs that contain "spawn_egg" anywhere, not only at the end.
        if (itemId.contains("spawn_egg")) return true;
        return false;
    }

    // ══════════════════════════════════════
    // ALL ITEM DEFINITIONS
    // ══════════════════════════════════════
    static {
        // Farmable food / basic materials
        add("minecraft:wheat",            "Wheat",               ItemCategory.FOOD, 2.0, 0.5);
        // The fourth argument is the base price and the fifth the volatility, in the same order
        // guessItem passes them to MarketItem.
        add("minecraft:bread",            "Bread",               ItemCategory.FOOD, 7.0, 0.5);
        add("minecraft:carrot",           "Carrot",              ItemCategory.FOOD, 3.0, 0.6);
        add("minecraft:potato",           "Potato",              ItemCategory.FOOD, 2.0, 0.5);
        add("minecraft:baked_potato",     "Baked Potato",        ItemCategory.FOOD, 4.0, 0.5);
        add("minecraft:apple",            "Apple",               ItemCategory.FOOD, 4.0, 0.6);
        add("minecraft:golden_apple",     "Golden Apple",        ItemCategory.FOOD, 80.0, 1.4);
        add("minecraft:cookie",           "Cookie",              ItemCategory.FOOD, 1.0, 0.5);
        add("minecraft:melon_slice",      "Melon Slice",         ItemCategory.FOOD, 2.0, 0.5);
        add("minecraft:pumpkin_pie",      "Pumpkin Pie",         ItemCategory.FOOD, 7.0, 0.7);
        add("minecraft:cake",             "Cake",                ItemCategory.FOOD, 18.0, 1.1);
        add("minecraft:honey_bottle",     "Honey Bottle",        ItemCategory.FOOD, 10.0, 0.8);
        add("minecraft:mushroom_stew",    "Mushroom Stew",       ItemCategory.FOOD, 8.0, 0.8);
        add("minecraft:rabbit_stew",      "Rabbit Stew",         ItemCategory.FOOD, 14.0, 1.0);
        add("minecraft:beetroot",         "Beetroot",            ItemCategory.FOOD, 2.0, 0.5);
        add("minecraft:beetroot_soup",    "Beetroot Soup",       ItemCategory.FOOD, 8.0, 0.8);
        add("minecraft:sweet_berries",    "Sweet Berries",       ItemCategory.FOOD, 3.0, 0.6);
        add("minecraft:glow_berries",     "Glow Berries",        ItemCategory.FOOD, 5.0, 0.7);

        // Cooked meat (from passive mobs)
        add("minecraft:cooked_beef",      "Steak",               ItemCategory.FOOD, 14.0, 1.0);
        add("minecraft:cooked_chicken",   "Cooked Chicken",      ItemCategory.FOOD, 10.0, 0.9);
        add("minecraft:cooked_porkchop",  "Pork Chop",           ItemCategory.FOOD, 12.0, 0.9);
        add("minecraft:cooked_mutton",    "Cooked Mutton",       ItemCategory.FOOD, 10.0, 1.0);
        add("minecraft:cooked_rabbit",    "Cooked Rabbit",       ItemCategory.FOOD, 11.0, 1.0);
        add("minecraft:cooked_cod",       "Cooked Cod",          ItemCategory.FOOD, 8.0, 0.8);
        add("minecraft:cooked_salmon",    "Cooked Salmon",       ItemCategory.FOOD, 10.0, 0.9);

        // Raw meat / fish (lower value)
        add("minecraft:beef",             "Raw Beef",            ItemCategory.FOOD, 5.0, 0.8);
        add("minecraft:chicken",          "Raw Chicken",         ItemCategory.FOOD, 4.0, 0.8);
        add("minecraft:porkchop",         "Raw Pork",            ItemCategory.FOOD, 4.0, 0.8);
        add("minecraft:cod",              "Raw Cod",             ItemCategory.FOOD, 3.0, 0.7);
        add("minecraft:salmon",           "Raw Salmon",          ItemCategory.FOOD, 4.0, 0.7);
        add("minecraft:tropical_fish",    "Tropical Fish",       ItemCategory.FOOD, 2.0, 1.0);

        // Ores & ingots
        add("minecraft:coal",             "Coal",                ItemCategory.ORE, 2.0, 0.5);
        add("minecraft:charcoal",         "Charcoal",            ItemCategory.ORE, 2.0, 0.5);
        add("minecraft:raw_iron",         "Raw Iron",            ItemCategory.ORE, 6.0, 0.7);
        add("minecraft:iron_ingot",       "Iron Ingot",          ItemCategory.ORE, 10.0, 0.7);
        add("minecraft:iron_nugget",      "Iron Nugget",         ItemCategory.ORE, 1.0, 0.6);
        add("minecraft:raw_copper",       "Raw Copper",          ItemCategory.ORE, 2.0, 0.6);
        add("minecraft:copper_ingot",     "Copper Ingot",        ItemCategory.ORE, 4.0, 0.6);
        add("minecraft:raw_gold",         "Raw Gold",            ItemCategory.ORE, 15.0, 1.0);
        add("minecraft:gold_ingot",       "Gold Ingot",          ItemCategory.ORE, 25.0, 1.1);
        add("minecraft:gold_nugget",      "Gold Nugget",         ItemCategory.ORE, 3.0, 1.0);
        add("minecraft:redstone",         "Redstone",            ItemCategory.ORE, 4.0, 0.8);
        add("minecraft:lapis_lazuli",     "Lapis Lazuli",        ItemCategory.ORE, 6.0, 0.9);
        add("minecraft:quartz",           "Nether Quartz",       ItemCategory.ORE, 5.0, 0.8);
        add("minecraft:amethyst_shard",   "Amethyst Shard",      ItemCategory.ORE, 10.0, 1.0);
        add("minecraft:emerald",          "Emerald",             ItemCategory.ORE, 60.0, 1.4);
        add("minecraft:glowstone_dust",   "Glowstone Dust",      ItemCategory.ORE, 8.0, 0.9);

        // Rare ores
        add("minecraft:diamond",          "Diamond",             ItemCategory.ORE, 250.0, 1.5);

        // Mob drops — basic
        add("minecraft:string",           "String",              ItemCategory.MOB_DROP, 3.0, 0.6);
        add("minecraft:feather",          "Feather",             ItemCategory.MOB_DROP, 3.0, 0.6);
        add("minecraft:leather",          "Leather",             ItemCategory.MOB_DROP, 7.0, 0.7);
        add("minecraft:bone",             "Bone",                ItemCategory.MOB_DROP, 3.0, 0.5);
        add("minecraft:gunpowder",        "Gunpowder",           ItemCategory.MOB_DROP, 8.0, 0.9);
        add("minecraft:spider_eye",       "Spider Eye",          ItemCategory.MOB_DROP, 5.0, 0.8);
        add("minecraft:fermented_spider_eye", "Ferm. Spider Eye", ItemCategory.MOB_DROP, 12.0, 1.0);
        add("minecraft:slime_ball",       "Slime Ball",          ItemCategory.MOB_DROP, 10.0, 1.0);
        add("minecraft:ender_pearl",      "Ender Pearl",         ItemCategory.MOB_DROP, 30.0, 1.5);
        add("minecraft:blaze_rod",        "Blaze Rod",           ItemCategory.MOB_DROP, 25.0, 1.3);
        add("minecraft:blaze_powder",     "Blaze Powder",        ItemCategory.MOB_DROP, 13.0, 1.2);
        add("minecraft:ghast_tear",       "Ghast Tear",          ItemCategory.MOB_DROP, 45.0, 1.7);
        add("minecraft:magma_cream",      "Magma Cream",         ItemCategory.MOB_DROP, 14.0, 1.0);
        add("minecraft:phantom_membrane", "Phantom Membrane",    ItemCategory.MOB_DROP, 20.0, 1.2);
        add("minecraft:rabbit_hide",      "Rabbit Hide",         ItemCategory.MOB_DROP, 5.0, 0.7);
        add("minecraft:rabbit_foot",      "Rabbit Foot",         ItemCategory.MOB_DROP, 25.0, 1.3);
        add("minecraft:ink_sac",          "Ink Sac",             ItemCategory.MOB_DROP, 5.0, 0.7);
        add("minecraft:glow_ink_sac",     "Glow Ink Sac",        ItemCategory.MOB_DROP, 15.0, 1.0);
        add("minecraft:prismarine_shard", "Prismarine Shard",    ItemCategory.MOB_DROP, 10.0, 0.9);
        add("minecraft:prismarine_crystals", "Prismarine Crystals", ItemCategory.MOB_DROP, 14.0, 1.0);

        // Rarer drops and special items
        add("minecraft:shulker_shell",    "Shulker Shell",       ItemCategory.MOB_DROP, 90.0, 1.8);
        // At 1.9, the highest volatility in the table; the base price of 220.0 is second only to
        // diamond's 250.0.
        add("minecraft:wither_skeleton_skull", "Wither Skull",   ItemCategory.MOB_DROP, 220.0, 1.9);
        add("minecraft:chorus_fruit",     "Chorus Fruit",        ItemCategory.MOB_DROP, 20.0, 1.0);
        add("minecraft:popped_chorus_fruit", "Popped Chorus Fruit", ItemCategory.MOB_DROP, 25.0, 1.0);
        add("minecraft:ender_eye",        "Eye of Ender",        ItemCategory.MOB_DROP, 50.0, 1.5);
        add("minecraft:experience_bottle", "XP Bottle",          ItemCategory.MOB_DROP, 20.0, 1.1);
        add("minecraft:nautilus_shell",   "Nautilus Shell",      ItemCategory.MOB_DROP, 60.0, 1.5);
        add("minecraft:turtle_helmet",    "Turtle Helmet",       ItemCategory.MOB_DROP, 80.0, 1.4);
        add("minecraft:scute",            "Scute",               ItemCategory.MOB_DROP, 15.0, 1.1);
    }
}
