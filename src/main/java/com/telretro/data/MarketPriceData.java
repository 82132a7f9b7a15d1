package com.telretro.data;

import com.telretro.market.ItemCategory;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent market data:
 * - multipliers:           item → current price multiplier
 * - snapshot1d:            item → 1-day snapshot (used for 1d% change)
 * - snapshot3d:            item → 3-day snapshot
 * - snapshot7d:            item → 7-day snapshot
 * - inflationBaselines:    item → inflation baseline multiplier (clamped to 1.0–4.0)
 * - supplyLevels:          item → supply multiplier (1.0 = normal, >1.0 = oversupplied, <1.0 = undersupplied)
 * - priceHistory:          item → last HISTORY_DAYS daily multiplier values
 * - currentEvent:          active event name / category / affected item / multiplier
 */
public class MarketPriceData extends SavedData {

    /**
     * Storage key for this data in the overworld's saved-data store; changing it makes existing
     * saves load as a fresh, empty market.
     */
    public static final String KEY = "telretro_prices";
    /** How many daily price readings to keep per item. */
    public static final int HISTORY_DAYS = 7;

    /**
     * Items absent from this map read as 1.0, and setMultiplier keeps stored values within 0.20 to
     * 5.0.
     */
    private final Map<String, Double> multipliers     = new HashMap<>();
    /** 1-day snapshot. Used for the 1d% change. */
    private final Map<String, Double> snapshot1d      = new HashMap<>();
    /** 3-day snapshot. Used for the 3d% change. */
    private final Map<String, Double> snapshot3d      = new HashMap<>();
    /** 7-day snapshot. Used for the 7d% change. */
    private final Map<String, Double> snapshot7d      = new HashMap<>();
    /**
     * The setter clamps to 1.0 to 4.0, but load puts stored values back unclamped.
     */
    private final Map<String, Double> inflationBaselines = new HashMap<>();
    /** Supply multiplier per item — 1.0 = normal market, >1.0 = oversupplied, <1.0 = undersupplied */
    private final Map<String, Double> supplyLevels    = new HashMap<>();
    /** Up to HISTORY_DAYS daily multiplier readings per item (newest last). */
    private final Map<String, List<Double>> priceHistory = new HashMap<>();

    /**
     * These four are absolute game ticks. A save without the key loads them as 0.
     */
    private long lastDriftGameTime     = 0;
    private long nextEventGameTime     = 0;
    private long eventEndGameTime      = 0;
    private long lastSnapshotGameTime  = 0;

    /** Day counter of the last 3-day snapshot. -1 = never taken. */
    private long lastSnapshot3dDay = -1;
    /** Day counter of the last 7-day snapshot. -1 = never taken. */
    private long lastSnapshot7dDay = -1;

    /**
     * Day counter of the last daily-index announcement.
     * -1 = never announced.
     */
    private long lastDailyAnnouncementDay = -1;

    /**
     * An empty name means no event; isEventActive checks this together with the end tick.
     */
    private String currentEventName     = "";
    private String currentEventCategory = "";
    private String currentEventItemId   = "";
    /**
     * 1.0 is the neutral value, restored by load when the key is absent and by resetForNewSeason.
     */
    private double currentEventMultiplier = 1.0;

    // Per-feature toggles
    private boolean toggleSystemBuy          = true;
    private boolean toggleEvents             = true;
    private boolean toggleListingCreation    = true;
    private boolean toggleMarketAccess       = true;
    private boolean toggleLoanLockout        = true;
    private boolean toggleMorningReport      = true;
    private boolean toggleExpiryNotify       = true;
    private boolean toggleTradePostBroadcast = true;
    private boolean togglePriceWarning       = true;
    private boolean toggleRequests           = true;

    // ── Constructor ─────────────────────────────────────────────────────────────

    public MarketPriceData() {}

    // ── SavedData serialization ─────────────────────────────────────────────────

    /**
     * Loads MarketPriceData from NBT.
     * Called by {@link #get(MinecraftServer)} via the saved-data factory.
     */
    public static MarketPriceData load(CompoundTag tag, HolderLookup.Provider provider) {
        // Starts from constructor defaults, so every key missing from the tag keeps its default.
        MarketPriceData data = new MarketPriceData();
        loadMap(tag, "multipliers",         data.multipliers);
        // "snapshots" is the old key; read it into snapshot1d first,
        // then entries under "snapshot1d" overwrite it.
        loadMap(tag, "snapshots",           data.snapshot1d);
        loadMap(tag, "snapshot1d",          data.snapshot1d);
        loadMap(tag, "snapshot3d",          data.snapshot3d);
        loadMap(tag, "snapshot7d",          data.snapshot7d);
        loadMap(tag, "inflationBaselines",  data.inflationBaselines);
        loadMap(tag, "supplyLevels",        data.supplyLevels);
        // Load priceHistory (list-type compound)
        if (tag.contains("priceHistory")) {
            // getList with TAG_DOUBLE gives an empty list when an entry holds another element
            // type, so such an item loads with no readings.
            CompoundTag hist = tag.getCompound("priceHistory");
            for (String itemId : hist.getAllKeys()) {
                ListTag listTag = hist.getList(itemId, Tag.TAG_DOUBLE);
                List<Double> readings = new ArrayList<>(listTag.size());
                // Loaded lists keep their stored length and order; nothing here trims them to
                // HISTORY_DAYS.
                for (int i = 0; i < listTag.size(); i++) readings.add(listTag.getDouble(i));
                data.priceHistory.put(itemId, readings);
            }
        }
        // getLong returns 0 for an absent key, so older saves start these ticks at 0.
        data.lastDriftGameTime    = tag.getLong("lastDrift");
        data.nextEventGameTime    = tag.getLong("nextEvent");
        data.eventEndGameTime     = tag.getLong("eventEnd");
        data.lastSnapshotGameTime = tag.getLong("lastSnapshot");
        // These use -1 as "never" instead of getLong's default 0, because 0 is itself a valid day
        // counter.
        data.lastSnapshot3dDay    = tag.contains("lastSnapshot3dDay") ? tag.getLong("lastSnapshot3dDay") : -1L;
        data.lastSnapshot7dDay    = tag.contains("lastSnapshot7dDay") ? tag.getLong("lastSnapshot7dDay") : -1L;
        data.lastDailyAnnouncementDay = tag.contains("lastDailyDay")  ? tag.getLong("lastDailyDay") : -1L;
        data.currentEventName       = tag.getString("eventName");
        data.currentEventCategory   = tag.getString("eventCat");
        data.currentEventItemId     = tag.getString("eventItemId");
        // A missing key falls back to the neutral 1.0, not to getDouble's 0.0.
        data.currentEventMultiplier = tag.contains("eventMult") ? tag.getDouble("eventMult") : 1.0;
        // Per-feature toggles — default to true so a missing key doesn't disable anything
        data.toggleSystemBuy          = !tag.contains("tgSysBuy")    || tag.getBoolean("tgSysBuy");
        data.toggleEvents             = !tag.contains("tgEvents")    || tag.getBoolean("tgEvents");
        data.toggleListingCreation    = !tag.contains("tgListing")   || tag.getBoolean("tgListing");
        data.toggleMarketAccess       = !tag.contains("tgAccess")    || tag.getBoolean("tgAccess");
        data.toggleLoanLockout        = !tag.contains("tgLoan")      || tag.getBoolean("tgLoan");
        data.toggleMorningReport      = !tag.contains("tgMorning")   || tag.getBoolean("tgMorning");
        data.toggleExpiryNotify       = !tag.contains("tgExpiry")    || tag.getBoolean("tgExpiry");
        data.toggleTradePostBroadcast = !tag.contains("tgTpBcast")   || tag.getBoolean("tgTpBcast");
        data.togglePriceWarning       = !tag.contains("tgPriceWarn") || tag.getBoolean("tgPriceWarn");
        data.toggleRequests           = !tag.contains("tgRequests")  || tag.getBoolean("tgRequests");
        // Custom and disabled market items live in MarketRegistry; hand them back, then rebuild.
        List<MarketItem> custom = new ArrayList<>();
        ListTag customTag = tag.getList("customItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < customTag.size(); i++) {
            CompoundTag c = customTag.getCompound(i);
            custom.add(new MarketItem(c.getString("id"), c.getString("name"),
                    ItemCategory.valueOf(c.getString("category")), c.getDouble("basePrice"), c.getDouble("volatility")));
        }
        Set<String> disabled = new HashSet<>();
        ListTag disabledTag = tag.getList("disabledItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < disabledTag.size(); i++) disabled.add(disabledTag.getCompound(i).getString("id"));
        MarketRegistry.loadCustomItems(custom);
        MarketRegistry.loadDisabledItems(disabled);
        MarketRegistry.rebuildActiveItems();
        return data;
    }

    /**
     * Saves MarketPriceData to NBT.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Only the "snapshot1d" key is written; the old "snapshots" key is read on load but never
        // saved.
        tag.put("multipliers",         saveMap(multipliers));
        tag.put("snapshot1d",          saveMap(snapshot1d));
        tag.put("snapshot3d",          saveMap(snapshot3d));
        tag.put("snapshot7d",          saveMap(snapshot7d));
        tag.put("inflationBaselines",  saveMap(inflationBaselines));
        tag.put("supplyLevels",        saveMap(supplyLevels));
        // Save priceHistory
        CompoundTag hist = new CompoundTag();
        // Each list is written in its stored order (oldest first), and load reads it back in the
        // same order.
        priceHistory.forEach((itemId, readings) -> {
            ListTag lt = new ListTag();
            readings.forEach(d -> lt.add(DoubleTag.valueOf(d)));
            hist.put(itemId, lt);
        });
        tag.put("priceHistory", hist);
        tag.putLong("lastDrift",    lastDriftGameTime);
        tag.putLong("nextEvent",    nextEventGameTime);
        tag.putLong("eventEnd",     eventEndGameTime);
        tag.putLong("lastSnapshot",          lastSnapshotGameTime);
        // -1 is written as is, so a later load finds the key and restores -1.
        tag.putLong("lastSnapshot3dDay",     lastSnapshot3dDay);
        tag.putLong("lastSnapshot7dDay",     lastSnapshot7dDay);
        tag.putLong("lastDailyDay",          lastDailyAnnouncementDay);
        tag.putString("eventName",   currentEventName);
        tag.putString("eventCat",    currentEventCategory);
        tag.putString("eventItemId", currentEventItemId);
        tag.putDouble("eventMult",   currentEventMultiplier);
        tag.putBoolean("tgSysBuy",    toggleSystemBuy);
        tag.putBoolean("tgEvents",    toggleEvents);
        tag.putBoolean("tgListing",   toggleListingCreation);
        tag.putBoolean("tgAccess",    toggleMarketAccess);
        tag.putBoolean("tgLoan",      toggleLoanLockout);
        tag.putBoolean("tgMorning",   toggleMorningReport);
        tag.putBoolean("tgExpiry",    toggleExpiryNotify);
        tag.putBoolean("tgTpBcast",   toggleTradePostBroadcast);
        tag.putBoolean("tgPriceWarn", togglePriceWarning);
        tag.putBoolean("tgRequests",  toggleRequests);
        ListTag custom = new ListTag();
        for (MarketItem item : MarketRegistry.getCustomItems()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", item.getItemId());
            c.putString("name", item.getDisplayName());
            c.putString("category", item.getCategory().name());
            c.putDouble("basePrice", item.getBasePrice());
            c.putDouble("volatility", item.getVolatility());
            custom.add(c);
        }
        tag.put("customItems", custom);
        ListTag disabled = new ListTag();
        for (String id : MarketRegistry.getDisabledItems()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", id);
            disabled.add(c);
        }
        tag.put("disabledItems", disabled);
        return tag;
    }

    /** Helper that reads a named compound sub-tag into a {@code Map<String, Double>} target map.
     *  No-op if the key is absent.
     *  @param root    The root NBT compound being read.
     *  @param key     The sub-tag key to read.
     *  @param target  The map to populate. */
    private static void loadMap(CompoundTag root, String key, Map<String, Double> target) {
        // An absent key leaves the target untouched. This lets load read "snapshots" and then lay
        // "snapshot1d" over it.
        if (!root.contains(key)) return;
        CompoundTag sub = root.getCompound(key);
        // put replaces existing entries for the same item and leaves others, and values go in
        // without clamping.
        for (String k : sub.getAllKeys()) target.put(k, sub.getDouble(k));
    }

    /** Converts a {@code Map<String, Double>} into a {@link CompoundTag} for NBT storage.
     *  @param map  The map to serialize.
     *  @return A {@link CompoundTag} mapping each key to its double value. */
    private static CompoundTag saveMap(Map<String, Double> map) {
        CompoundTag t = new CompoundTag();
        // Values are unboxed into putDouble, so the map must not hold null values.
        map.forEach(t::putDouble);
        return t;
    }

    // ── Accessor ─────────────────────────────────────────────────────────────────

    public static MarketPriceData get(MinecraftServer server) {
        // Returns the single instance kept in overworld storage under KEY. It is created empty if
        // no saved file exists, otherwise read through load.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MarketPriceData::new, MarketPriceData::load, null),
                KEY);
    }

    // ── Multipliers ──────────────────────────────────────────────────────────────

    public double getMultiplier(String itemId) {
        // Unknown items count as neutral 1.0.
        return multipliers.getOrDefault(itemId, 1.0);
    }

    public void setMultiplier(String itemId, double mult) {
        // Clamped to 0.20 to 5.0, so 6.0 is stored as 5.0 and 0.1 as 0.20. setDirty makes the next
        // world save write it.
        multipliers.put(itemId, Math.max(0.20, Math.min(5.0, mult)));
        setDirty();
    }

    public Map<String, Double> getAllMultipliers() {
        // Returns a copy, so changes a caller makes don't reach the stored map or mark it dirty.
        return new HashMap<>(multipliers);
    }

    // ── Inflation baselines ───────────────────────────────────────────────────────

    public double getInflationBaseline(String itemId) {
        return inflationBaselines.getOrDefault(itemId, 1.0);
    }

    public void setInflationBaseline(String itemId, double base) {
        // A baseline never goes below neutral: 0.5 is stored as 1.0 and 5.0 as 4.0.
        inflationBaselines.put(itemId, Math.max(1.0, Math.min(4.0, base)));
        setDirty();
    }

    public Map<String, Double> getAllInflationBaselines() {
        return new HashMap<>(inflationBaselines);
    }

    // ── Supply levels ─────────────────────────────────────────────────────────────

    public double getSupply(String itemId) {
        return supplyLevels.getOrDefault(itemId, 1.0);
    }

    public void setSupply(String itemId, double supply) {
        // The 0.05 floor keeps supply above zero, so a request of 0 or a negative value is stored
        // as 0.05.
        supplyLevels.put(itemId, Math.max(0.05, Math.min(4.0, supply)));
        setDirty();
    }

    public Map<String, Double> getAllSupplyLevels() {
        return new HashMap<>(supplyLevels);
    }

    // ── 7-day price history ────────────────────────────────────────────────────────

    /**
     * Appends today's multipliers to the 7-day rolling price history.
     * Keeps at most {@value HISTORY_DAYS} readings per item.
     */
    public void appendDailyHistory(Map<String, Double> currentMultipliers) {
        // Only items present in the argument get a reading. Items missing from it keep their old
        // history unchanged.
        for (Map.Entry<String, Double> e : currentMultipliers.entrySet()) {
            List<Double> hist = priceHistory.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            hist.add(e.getValue());
            // Removes the oldest reading at index 0 once the list passes HISTORY_DAYS. With 7
            // readings, the 8th append drops the first. Only one is dropped per call, so a longer
            // loaded list shrinks by one a day.
            if (hist.size() > HISTORY_DAYS) hist.remove(0);
        }
        // Marks dirty even when the argument is empty.
        setDirty();
    }

    /**
     * Returns the raw 7-day price history for an item (oldest first), or null if none exists.
     */
    public List<Double> getPriceHistory(String itemId) {
        // Returns the stored list itself, not a copy. Changes made through it alter the history
        // without calling setDirty.
        return priceHistory.get(itemId);
    }

    /**
     * Returns the median of the last 7 daily multiplier values for an item.
     * Falls back to the current multiplier if no history exists yet.
     * The median resists single-day outlier spikes far better than a simple average.
     */
    public double getMedianMultiplier7d(String itemId) {
        List<Double> hist = priceHistory.get(itemId);
        // A null or empty history falls back to the current multiplier, which is itself 1.0 for an
        // unknown item.
        if (hist == null || hist.isEmpty()) return multipliers.getOrDefault(itemId, 1.0);
        // Sorts a copy so the stored chronological order stays intact.
        List<Double> sorted = new ArrayList<>(hist);
        Collections.sort(sorted);
        int n = sorted.size();
        // Odd count: [1.0, 1.2, 3.0] gives 1.2. Even count: [1.0, 1.2, 1.4, 3.0] gives (1.2 + 1.4)
        // / 2 = 1.3.
        return n % 2 == 1
                ? sorted.get(n / 2)
                : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0;
    }

    /**
     * Returns true if this item has at least {@value HISTORY_DAYS} historical price entries.
     */
    public boolean has7dHistory(String itemId) {
        List<Double> hist = priceHistory.get(itemId);
        // Uses >= because a loaded history can hold more than HISTORY_DAYS readings.
        return hist != null && hist.size() >= HISTORY_DAYS;
    }

    /**
     * Returns the set of item IDs that have a full {@value HISTORY_DAYS}-day price history.
     */
    public Set<String> getHas7dHistoryItemIds() {
        Set<String> result = new HashSet<>();
        for (String itemId : priceHistory.keySet()) {
            if (has7dHistory(itemId)) result.add(itemId);
        }
        return result;
    }

    /**
     * Returns a map of itemId → 7d median multiplier for all items that have price history.
     */
    public Map<String, Double> getAllMedianMultipliers() {
        Map<String, Double> result = new HashMap<>();
        // Covers every key in priceHistory; an item with an empty list gets its current multiplier
        // through the fallback.
        for (String itemId : priceHistory.keySet()) {
            result.put(itemId, getMedianMultiplier7d(itemId));
        }
        return result;
    }

    // ── Snapshots ─────────────────────────────────────────────────────────────────

    /**
     * Returns the 1-day snapshot multiplier for {@code itemId}.
     * Falls back to 1.0 (neutral) if no snapshot has been taken yet.
     *
     * @param itemId  Minecraft item registry name.
     * @return 1-day snapshot multiplier.
     */
    public double getSnapshotMultiplier(String itemId) {
        // Reads the same map as get1dSnapshotMultiplier and returns the same value.
        return snapshot1d.getOrDefault(itemId, 1.0);
    }

    /**
     * Returns the 1-day snapshot multiplier for {@code itemId}.
     * Falls back to 1.0 (neutral) if no 1d snapshot exists yet.
     *
     * @param itemId  Minecraft item registry name.
     * @return Previous-day snapshot multiplier.
     */
    public double get1dSnapshotMultiplier(String itemId) {
        return snapshot1d.getOrDefault(itemId, 1.0);
    }

    /**
     * Returns the 3-day snapshot multiplier for {@code itemId}.
     * Falls back to 1.0 (neutral) if no 3d snapshot exists yet.
     *
     * @param itemId  Minecraft item registry name.
     * @return 3-day snapshot multiplier.
     */
    public double get3dSnapshotMultiplier(String itemId) {
        return snapshot3d.getOrDefault(itemId, 1.0);
    }

    /**
     * Returns the 7-day snapshot multiplier for {@code itemId}.
     * Falls back to 1.0 (neutral) if no 7d snapshot exists yet.
     *
     * @param itemId  Minecraft item registry name.
     * @return 7-day snapshot multiplier.
     */
    public double get7dSnapshotMultiplier(String itemId) {
        return snapshot7d.getOrDefault(itemId, 1.0);
    }

    /**
     * Replaces the entire 1-day snapshot.
     *
     * @param current  Current multipliers map to copy into the 1d snapshot.
     */
    public void takeSnapshot1d(Map<String, Double> current) {
        // Clearing first drops items missing from the new map, so they read 1.0 afterwards instead
        // of keeping an old value.
        snapshot1d.clear();
        snapshot1d.putAll(current);
        setDirty();
    }

    /**
     * Replaces the entire 3-day snapshot.
     *
     * @param current  Current multipliers map to copy into the 3d snapshot.
     */
    public void takeSnapshot3d(Map<String, Double> current) {
        snapshot3d.clear();
        snapshot3d.putAll(current);
        setDirty();
    }

    /**
     * Replaces the entire 7-day snapshot.
     *
     * @param current  Current multipliers map to copy into the 7d snapshot.
     */
    public void takeSnapshot7d(Map<String, Double> current) {
        snapshot7d.clear();
        snapshot7d.putAll(current);
        setDirty();
    }

    /** Legacy helper — delegates to {@link #takeSnapshot1d}. */
    public void takeSnapshot(Map<String, Double> current) {
        // Same effect as takeSnapshot1d; no other snapshot or tick is touched.
        takeSnapshot1d(current);
    }

    public long getLastSnapshotGameTime() { return lastSnapshotGameTime; }

    /** Sets the last-1-day-snapshot game tick. */
    public void setLastSnapshotGameTime(long t) { lastSnapshotGameTime = t; setDirty(); }

    /** Returns the day counter of the last 3-day snapshot. -1 = never taken. */
    public long getLastSnapshot3dDay() { return lastSnapshot3dDay; }
    /** Sets the day counter of the last 3-day snapshot. */
    public void setLastSnapshot3dDay(long d) { lastSnapshot3dDay = d; setDirty(); }

    /** Returns the day counter of the last 7-day snapshot. -1 = never taken. */
    public long getLastSnapshot7dDay() { return lastSnapshot7dDay; }
    /** Sets the day counter of the last 7-day snapshot. */
    public void setLastSnapshot7dDay(long d) { lastSnapshot7dDay = d; setDirty(); }

    /**
     * Returns the day counter of the last daily index announcement.
     * -1 = never announced.
     */
    public long getLastDailyAnnouncementDay() { return lastDailyAnnouncementDay; }

    /**
     * Records that a daily index announcement has been made for this game day.
     *
     * @param day integer game-day counter.
     */
    public void setLastDailyAnnouncementDay(long day) { lastDailyAnnouncementDay = day; setDirty(); }

    /**
     * Returns the game tick of the last price drift cycle.
     * Stored as an absolute game tick.
     */
    public long getLastDriftGameTime() { return lastDriftGameTime; }
    /** Sets the last price drift game tick. */
    public void setLastDriftGameTime(long t) { lastDriftGameTime = t; setDirty(); }

    /**
     * Returns the game tick at which the next random price event should fire.
     */
    public long getNextEventGameTime() { return nextEventGameTime; }
    /** Sets the game tick at which the next market event should trigger. */
    public void setNextEventGameTime(long t) { nextEventGameTime = t; setDirty(); }

    /**
     * Returns the game tick at which the current active price event expires.
     */
    public long getEventEndGameTime() { return eventEndGameTime; }
    /** Sets the game tick at which the active market event expires. */
    public void setEventEndGameTime(long t) { eventEndGameTime = t; setDirty(); }

    /**
     * Returns the display name of the active market event, or an empty string if
     * no event is running.
     */
    public String getCurrentEventName() { return currentEventName; }
    /** Sets the display name of the current market event. */
    public void setCurrentEventName(String name) { currentEventName = name; setDirty(); }

    /**
     * Returns the category of the active event, or {@code ""} if none has been set.
     */
    public String getCurrentEventCategory() { return currentEventCategory; }
    /** Sets the category of the current market event. */
    public void setCurrentEventCategory(String cat) { currentEventCategory = cat; setDirty(); }

    /**
     * Returns the Minecraft registry name of the item affected by the current event
     * (e.g. {@code "minecraft:glowstone_dust"}), or {@code ""} if none has been set.
     */
    public String getCurrentEventItemId() { return currentEventItemId; }
    /** Sets the item registry name affected by the current market event. */
    public void setCurrentEventItemId(String id) { currentEventItemId = id; setDirty(); }

    /**
     * Returns the current event multiplier applied to the affected item's price.
     * 1.0 = no event / neutral.
     */
    public double getCurrentEventMultiplier() { return currentEventMultiplier; }
    /** Sets the current market event price multiplier. */
    public void setCurrentEventMultiplier(double m) { currentEventMultiplier = m; setDirty(); }

    /**
     * Returns true if a market event is currently in progress.
     * Requires both {@code currentEventName} to be non-empty AND
     * {@code gameTime} to be before {@code eventEndGameTime}.
     */
    public boolean isEventActive(long gameTime) {
        // The end tick is exclusive: at gameTime == eventEndGameTime the event is over. After a
        // reset the end tick is 0, so no non-negative time counts as active.
        return gameTime < eventEndGameTime && !currentEventName.isEmpty();
    }

    /**
     * Wipes all economy data in preparation for a new season.
     * Clears multipliers, snapshots, inflation baselines, supply levels, price history,
     * price event state, and all tracking game-times.
     *
     * Does NOT reset per-feature toggles.
     */
    public void resetForNewSeason() {
        // The toggles are left as they are, so admin switches survive a season reset.
        multipliers.clear();
        snapshot1d.clear();
        snapshot3d.clear();
        snapshot7d.clear();
        inflationBaselines.clear();
        supplyLevels.clear();
        priceHistory.clear();
        // Ticks go back to 0 and day counters to -1, the same values a fresh instance starts with.
        lastDriftGameTime  = 0;
        nextEventGameTime  = 0;
        eventEndGameTime   = 0;
        lastSnapshotGameTime      = 0;
        lastSnapshot3dDay         = -1;
        lastSnapshot7dDay         = -1;
        lastDailyAnnouncementDay  = -1;
        currentEventName     = "";
        currentEventCategory = "";
        currentEventItemId   = "";
        currentEventMultiplier = 1.0;
        setDirty();
    }

    // ── Feature toggles ──────────────────────────────────────────────────────────

    /** controls whether system buy is allowed. Default: true. */
    public boolean isSystemBuyEnabled()          { return toggleSystemBuy; }

    /** controls whether market events are enabled. Default: true. */
    public boolean isEventsEnabled()             { return toggleEvents; }

    /** controls whether players can list items for sale. Default: true. */
    public boolean isListingCreationEnabled()    { return toggleListingCreation; }

    /** controls whether players can access the market. Default: true. */
    public boolean isMarketAccessEnabled()         { return toggleMarketAccess; }

    /** controls whether the loan lockout is active. Default: true. */
    public boolean isLoanLockoutEnabled()        { return toggleLoanLockout; }

    /** controls whether the morning market report is posted. Default: true. */
    public boolean isMorningReportEnabled()      { return toggleMorningReport; }

    /** controls whether listing-expiry notifications fire. Default: true. */
    public boolean isExpiryNotifyEnabled()       { return toggleExpiryNotify; }

    /** controls whether trade post broadcasts are sent. Default: true. */
    public boolean isTradePostBroadcastEnabled() { return toggleTradePostBroadcast; }

    /** controls whether price warnings are shown. Default: true. */
    public boolean isPriceWarningEnabled()       { return togglePriceWarning; }

    /**
     * Returns true if the requests feature is active. Default: true.
     */
    public boolean isRequestsEnabled() { return toggleRequests; }

    /**
     * Sets a named feature toggle and persists the change.
     * Keys accepted: {@code systembuy}, {@code events}, {@code listingcreation},
     * {@code marketaccess}, {@code loanlockout}, {@code morningreport},
     * {@code expirynotify}, {@code tradepostbroadcast}, {@code pricewarning},
     * {@code requests}.
     * Unrecognised keys change no toggle.
     *
     * @param key    Toggle identifier string (lower-case, no spaces).
     * @param value  New boolean value for the toggle.
     */
    public void setToggle(String key, boolean value) {
        // Matching is exact and case-sensitive, so "SystemBuy" changes nothing. A null key throws
        // NullPointerException from the String switch.
        switch (key) {
            case "systembuy"       -> toggleSystemBuy       = value;
            case "events"          -> toggleEvents          = value;
            case "listingcreation" -> toggleListingCreation = value;
            case "marketaccess"    -> toggleMarketAccess    = value;
            case "loanlockout"     -> toggleLoanLockout     = value;
            case "morningreport"   -> toggleMorningReport   = value;
            case "expirynotify"    -> toggleExpiryNotify    = value;
            case "tradepostbroadcast" -> toggleTradePostBroadcast = value;
            case "pricewarning"    -> togglePriceWarning    = value;
            case "requests"        -> toggleRequests        = value;
        }
        // Runs for every key, including unrecognised ones, so an unknown key still marks the data
        // dirty.
        setDirty();
    }
}
