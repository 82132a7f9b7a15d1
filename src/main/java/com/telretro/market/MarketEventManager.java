/*
 * Drives a once-a-day market cycle from the server tick. In a window around 9 AM day time it
 * broadcasts a report of price movers with a flavour reason and an insider tip. It then records
 * history and rolling snapshots of the current multipliers, nudges each active item's inflation
 * baseline upward and, if enabled, fires one weighted-random event. Firing an event shifts the
 * multiplier, baseline and supply of matching items in MarketPriceData, may add a demand modifier
 * in PlayerListingData, and announces a message to every online player. forceEvent lets callers
 * trigger a named or random event outside the daily cycle.
 */
package com.telretro.market;

import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class MarketEventManager {

    /**
     * One shared generator serves every roll here: event choice, multiplier draws, jitter,
     * shuffles, and the picks of reasons and tips.
     */
    private static final Random RANDOM = new Random();

    /**
     * Day time starts at 0 at 6 AM with 1000 ticks per hour, so 3000 is 9 AM.
     */
    private static final long NINE_AM_DAY_TIME = 3000L;
    /**
     * The window spans 2800 to 3200 day time; the per-day guard in tick lets only the first tick
     * inside it do any work.
     */
    private static final long NINE_AM_WINDOW = 200;

    /**
     * Fraction of an event's scaled delta that is also added to the item's inflation baseline; a
     * scaled delta of 0.54 raises the baseline by 0.162.
     */
    private static final double EVENT_BASELINE_STICK = 0.3;
    /**
     * Base daily baseline increase before volatility scaling, applied in
     * applyDailyBaselineInflation.
     */
    private static final double DAILY_BASELINE_NUDGE = 0.005;

    /**
     * Rows are direction then reason text; pickReason filters on the first column, and there are
     * ten rows for each direction.
     */
    private static final String[][] MOVER_REASONS = {
            {"UP",   "a local witch started collecting them in bulk for 'potion research'"},
            {"UP",   "someone dropped an entire stack into lava, reducing supply"},
            {"UP",   "players heard a rumour that it buffs attack speed (unconfirmed)"},
            {"UP",   "a creeper blew up the main storage chest"},
            {"UP",   "Herobrine was briefly spotted holding one"},
            {"UP",   "traders are hoarding after a cryptic sign was found saying 'SOON'"},
            {"UP",   "a skeleton accidentally shot all the supply off a cliff"},
            {"UP",   "an enchantment table told someone it was 'secretly powerful'"},
            {"UP",   "three players started farms simultaneously, causing speculation"},
            {"UP",   "the village idiot bet everything on it going up, and somehow it did"},
            {"DOWN", "a player mass-sold their entire collection after getting bored"},
            {"DOWN", "someone discovered an accidental duplication glitch (now patched)"},
            {"DOWN", "word spread that it tastes bad, hurting consumer confidence"},
            {"DOWN", "a huge cave system was found nearby, flooding the supply"},
            {"DOWN", "zombies have been dropping more of it lately for no clear reason"},
            {"DOWN", "the market is spooked after a phantom was seen near the bank"},
            {"DOWN", "everyone realised they already had too much of it in their chests"},
            {"DOWN", "an enderman moved the only crafting table needed to make it useful"},
            {"DOWN", "someone listed it wrong and then panic-sold the rest"},
            {"DOWN", "a village was built nearby, flooding the economy with villager trades"},
    };

    /**
     * The first column matches an EventDef category or is "ANY", the pool pickTipForCategory falls
     * back to; each text starts with the italic formatting code.
     */
    private static final String[][] INSIDER_TIPS = {
            {"ORE",     "§oSources suggest an ore disruption may be imminent..."},
            {"ORE",     "§oUnderground tremors have been reported. Miners are nervous."},
            {"ORE",     "§oA well-connected trader was overheard whispering about 'the deep veins'."},
            {"FOOD",    "§oThe harvest this season looks... uncertain. Stock accordingly."},
            {"FOOD",    "§oSomething in the fields doesn't feel right. Farmers are talking."},
            {"FOOD",    "§oWord is that certain crops are drawing unusual attention lately."},
            {"MOB_DROP","§oUnusual creature activity has been noted at the outskirts."},
            {"MOB_DROP","§oHunters are either celebrating or hiding. Hard to tell which."},
            {"MOB_DROP","§oCombat supplies may be worth watching in the coming days."},
            {"RARE",    "§oRare materials may be affected by forces beyond the market's control."},
            {"RARE",    "§oA well-connected trader was overheard whispering about scarcity."},
            {"RARE",    "§oSomething precious is either about to flood in — or run dry."},
            {"ALL",     "§oEverything feels... fragile today. Diversify."},
            {"ALL",     "§oA broad shift in market energy has been detected. Proceed with caution."},
            {"ALL",     "§oThe smart money is moving quietly. Are you watching?"},
            {"ANY",     "§oAn anonymous tip arrived: 'now is the time to act.' Make of that what you will."},
            {"ANY",     "§oMarket analysts are disagreeing loudly behind closed doors."},
            {"ANY",     "§oNothing to report. Which, historically, means something to report."},
            {"ANY",     "§oSomeone was seen stockpiling. Could mean anything. Probably means something."},
            {"ANY",     "§oThe wind from the north carries news. Or maybe it's just the wind."},
    };

    /**
     * Weights are counted per event, not per rarity: each event adds its own rarity's weight to
     * the draw. With the table below, COMMON events hold 6 × 60 = 360 of a 530 total, so the odds
     * of a rarity grow with how many events carry it.
     */
    public enum Rarity {
        COMMON(60), UNCOMMON(25), RARE(10), LEGENDARY(5);
        public final int weight;
        Rarity(int weight) { this.weight = weight; }
        /**
         * Label prefixed with a formatting code: grey, yellow, aqua or light purple.
         */
        public String displayName() {
            return switch (this) {
                case COMMON    -> "§7[Common]";
                case UNCOMMON  -> "§e[Uncommon]";
                case RARE      -> "§b[Rare]";
                case LEGENDARY -> "§d[Legendary]";
            };
        }
    }

    /**
     * An empty itemId makes the event hit a whole category, or every item for "ALL"; a non-empty
     * one narrows it to that single item, and category then only feeds the insider-tip hint.
     * supplyShock is divided by 100 and scaled by volatility in fireEvent, and demandDelta goes to
     * PlayerListingData.
     */
    public record EventDef(String name, String category, String itemId,
                           double minMult, double maxMult,
                           String message, Rarity rarity,
                           int supplyShock, double demandDelta) {
        // Full constructor
        public EventDef(String name, String category, String itemId,
                        double minMult, double maxMult, String message, Rarity rarity,
                        int supplyShock, double demandDelta) {
            this.name=name; this.category=category; this.itemId=itemId;
            this.minMult=minMult; this.maxMult=maxMult;
            this.message=message; this.rarity=rarity;
            this.supplyShock=supplyShock; this.demandDelta=demandDelta;
        }
        // Convenience constructors
        public EventDef(String name, String category, double minMult, double maxMult,
                        String message, Rarity rarity, int supplyShock, double demandDelta) {
            // Constructors without an itemId pass an empty one so fireEvent matches by category,
            // and those without a shock or demand pass 0 and 0.0, which fireEvent treats as no
            // change.
            this(name, category, "", minMult, maxMult, message, rarity, supplyShock, demandDelta);
        }
        public EventDef(String name, String category, double minMult, double maxMult,
                        String message, Rarity rarity, int supplyShock) {
            this(name, category, "", minMult, maxMult, message, rarity, supplyShock, 0.0);
        }
        public EventDef(String name, String category, double minMult, double maxMult,
                        String message, Rarity rarity) {
            this(name, category, "", minMult, maxMult, message, rarity, 0, 0.0);
        }
        public EventDef(String name, String category, String itemId,
                        double minMult, double maxMult, String message, Rarity rarity) {
            this(name, category, itemId, minMult, maxMult, message, rarity, 0, 0.0);
        }
        public EventDef(String name, String category, String itemId,
                        double minMult, double maxMult, String message, Rarity rarity, double demandDelta) {
            this(name, category, itemId, minMult, maxMult, message, rarity, 0, demandDelta);
        }
    }

    /**
     * Order matters: the weighted draws walk this list cumulatively, so each position owns a band
     * of roll values, and forceEvent takes the first case-insensitive name match.
     */
    public static final List<EventDef> EVENTS = List.of(
            // COMMON
            new EventDef("food_festival",   "FOOD",     0.70, 0.90, "§aFood festival underway! Discounts across the market!",               Rarity.COMMON,    +20, -0.10),
            new EventDef("bumper_harvest",  "FOOD",     0.60, 0.80, "§aBumper harvest season! Food prices drop!",                            Rarity.COMMON,    +30, -0.15),
            new EventDef("creeper_farm",    "FOOD",     1.30, 1.50, "§cCreeper attack destroyed local farms! Food prices surge!",            Rarity.COMMON,    -20, +0.25),
            new EventDef("plague",          "FOOD",     1.20, 1.50, "§cA mysterious blight hits crops! Food prices rise.",                   Rarity.COMMON,    -15, +0.20),
            new EventDef("peaceful_week",   "MOB_DROP", 0.60, 0.80, "§2A peaceful stretch! Mob drop prices fall.",                           Rarity.COMMON,    +20, -0.12),
            new EventDef("monster_surge",   "MOB_DROP", 1.40, 1.60, "§4Monster activity increasing! Combat drops in high demand!",              Rarity.COMMON,    -15, +0.28),
            // UNCOMMON
            new EventDef("iron_shortage",   "ORE", "minecraft:iron_ingot",    1.30, 1.60, "§8Iron shortage reported! Iron prices climb.",                       Rarity.UNCOMMON,  -25, +0.30),
            new EventDef("ore_discovery",   "ORE",                            0.60, 0.70, "§eMiners discovered a massive vein! Ore prices crash!",              Rarity.UNCOMMON,  +35, -0.20),
            new EventDef("mine_collapse",   "ORE",                            1.40, 1.60, "§6A major mine collapsed! Ore prices surge!",                        Rarity.UNCOMMON,  -30, +0.32),
            new EventDef("ender_migration", "MOB_DROP", "minecraft:ender_pearl", 1.30, 1.60, "§5Enderman migration spotted! Pearl prices up!",               Rarity.UNCOMMON,  -20, +0.25),
            new EventDef("gold_rush",       "ORE", "minecraft:gold_ingot",    1.50, 2.00, "§6Gold rush fever! Gold prices skyrocket!",                          Rarity.UNCOMMON,  -35, +0.40),
            // RARE category
            new EventDef("diamond_vein",    "RARE", "minecraft:diamond",      0.70, 0.85, "§bMassive diamond deposit found! Diamond prices plummet!",           Rarity.RARE,      +40, -0.25),
            new EventDef("rare_drought",    "RARE",                           1.30, 1.60, "§5Rare material shortage grips the market! RARE prices surge!",       Rarity.RARE,      -40, +0.45),
            new EventDef("rare_surplus",    "RARE",                           0.60, 0.80, "§bA windfall of rare materials! RARE prices dip!",                   Rarity.RARE,      +40, -0.22),
            new EventDef("netherite_rush",  "RARE", "minecraft:netherite_ingot", 1.40, 1.80, "§dNetherite frenzy! Ancient debris prices skyrocket!",          Rarity.LEGENDARY, -60, +0.55),
            // LEGENDARY
            new EventDef("market_crash",    "ALL",   0.50, 0.70, "§4§lMARKET CRASH! All prices plummet across the board!",                       Rarity.LEGENDARY, -50, -0.40),
            new EventDef("golden_age",      "ALL",   1.30, 1.70, "§6§lGolden Age! All market prices surge dramatically!",                        Rarity.LEGENDARY, +50, +0.50)
    );

    /**
     * Runs at most once per in-game day, inside a window around NINE_AM_DAY_TIME. currentDay
     * comes from the day time, the clock the window is read from, so sleeping or setting the time
     * moves both together.
     */
    public static void tick(MinecraftServer server) {
        // Game time keeps counting when players sleep or the time is set, so it serves as the
        // timestamp for snapshots and demand modifiers, while day time drives the schedule.
        long absoluteTime = server.overworld().getGameTime();
        long dayTime      = server.overworld().getDayTime() % 24000L;
        long currentDay   = server.overworld().getDayTime() / 24000L;

        MarketPriceData data = MarketPriceData.get(server);

        // For example, a day time of 2950 gives |2950 − 3000| = 50 ≤ 200, so the daily work runs.
        boolean isNineAm = Math.abs(dayTime - NINE_AM_DAY_TIME) <= NINE_AM_WINDOW;
        if (!isNineAm) return;

        if (currentDay == data.getLastDailyAnnouncementDay()) return;

        // This is marked before any work, so the later ticks of the same window share currentDay
        // and return at the check above.
        data.setLastDailyAnnouncementDay(currentDay);

        // 1. Morning report
        if (data.isMorningReportEnabled()) announceTopMovers(server);

        // 2. History — record today's multipliers
        Map<String, Double> currentMults = data.getAllMultipliers();
        // This runs after the morning report, so the report reads snapshots as they stood before
        // today's roll below.
        data.appendDailyHistory(currentMults);

        // 3. 1-day snapshot rolls every day
        data.takeSnapshot1d(currentMults);
        data.setLastSnapshotGameTime(absoluteTime);

        // 4. 3-day snapshot rolls every 3 in-game days
        if (data.getLastSnapshot3dDay() < 0 || currentDay - data.getLastSnapshot3dDay() >= 3) {
            // A negative last day means no 3-day snapshot has been taken yet. Otherwise, with a
            // last day of 10, day 12 skips and day 13 rolls.
            data.takeSnapshot3d(currentMults);
            data.setLastSnapshot3dDay(currentDay);
        }

        // 5. 7-day snapshot rolls every 7 in-game days
        if (data.getLastSnapshot7dDay() < 0 || currentDay - data.getLastSnapshot7dDay() >= 7) {
            // This uses the same rule with a 7-day gap, so a last day of 10 next rolls on day 17.
            data.takeSnapshot7d(currentMults);
            data.setLastSnapshot7dDay(currentDay);
        }

        // 6. Baseline nudge + roll for event
        applyDailyBaselineInflation(server, data);
        // The baseline nudge runs whether or not events are enabled. Because the event fires after
        // the history and snapshots, today's record excludes its effect.
        if (data.isEventsEnabled()) fireRandomEvent(server, data, absoluteTime);
    }

    /**
     * Returns true for "random" in any case, or for any event whose name matches ignoring case,
     * and false with nothing changed otherwise. It leaves lastDailyAnnouncementDay alone, so the
     * daily roll still happens.
     */
    public static boolean forceEvent(MinecraftServer server, String eventName) {
        long absoluteTime = server.overworld().getGameTime();
        MarketPriceData data = MarketPriceData.get(server);

        if (eventName.equalsIgnoreCase("random")) {
            fireRandomEvent(server, data, absoluteTime);
            return true;
        }

        Optional<EventDef> match = EVENTS.stream()
                .filter(e -> e.name().equalsIgnoreCase(eventName))
                .findFirst();

        if (match.isEmpty()) return false;
        fireEvent(server, data, absoluteTime, match.get());
        return true;
    }

    public static void clearEvent(MinecraftServer server) {
        // Only sends the message: no multiplier, baseline, supply or demand value is changed, so
        // shifts from earlier events stay in place.
        broadcast(server, "§7The market has returned to normal.");
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private static void fireRandomEvent(MinecraftServer server, MarketPriceData data, long absoluteTime) {
        // With the current table the total is 530.
        int totalWeight = EVENTS.stream().mapToInt(e -> e.rarity().weight).sum();
        int roll        = RANDOM.nextInt(totalWeight);
        int cumulative  = 0;
        // This default is kept only if the loop finds no match, which a roll below the total rules
        // out.
        EventDef chosen = EVENTS.get(0);
        for (EventDef ev : EVENTS) {
            cumulative += ev.rarity().weight;
            // Roll bands follow list order: 0–59 is food_festival, 60–119 is bumper_harvest,
            // common events fill 0–359, uncommon 360–484, and 525–529 is golden_age.
            if (roll < cumulative) { chosen = ev; break; }
        }
        fireEvent(server, data, absoluteTime, chosen);
    }

    private static void fireEvent(MinecraftServer server, MarketPriceData data, long absoluteTime, EventDef ev) {
        // Uniform in [minMult, maxMult). For example, iron_shortage with a draw of 0.5 gives 1.30
        // + 0.5 × 0.30 = 1.45, a delta of +0.45.
        double baseMult = ev.minMult() + RANDOM.nextDouble() * (ev.maxMult() - ev.minMult());
        double baseDelta = baseMult - 1.0;

        List<MarketItem> affected = new ArrayList<>();
        for (MarketItem item : MarketRegistry.getActiveItems()) {
            // A set itemId takes priority. Otherwise the event applies to everything for "ALL", or
            // to items whose category enum name equals the event category.
            boolean applies = !ev.itemId().isEmpty()
                    ? ev.itemId().equals(item.getItemId())
                    : (ev.category().equals("ALL") || ev.category().equals(item.getCategory().name()));
            if (applies) affected.add(item);
        }

        for (MarketItem item : affected) {
            String id         = item.getItemId();
            double current    = data.getMultiplier(id);
            double baseline   = data.getInflationBaseline(id);
            // Volatility scales the shared delta per item: a delta of 0.45 at volatility 1.2 gives
            // 0.54.
            double scaledDelta = baseDelta * item.getVolatility();
            // Small per-item random wobble so items in the same event don't all move identically
            double jitter     = (RANDOM.nextDouble() * 0.10 - 0.05) * item.getVolatility();
            // Jitter lies in [−0.05, +0.05) × volatility. For example, 1.00 + 0.54 + 0.02 sets the
            // multiplier to 1.56.
            data.setMultiplier(id, current + scaledDelta + jitter);
            // EVENT_BASELINE_STICK controls how much the event "sticks" into long-term baseline
            data.setInflationBaseline(id, baseline + scaledDelta * EVENT_BASELINE_STICK);
            // Supply shock with per-item volatility scaling
            if (ev.supplyShock() != 0) {
                double currentSupply = data.getSupply(id);
                // For example, −25 × 1.2 / 100 = −0.3 is added to the item's supply.
                double shockValue = ev.supplyShock() * item.getVolatility() / 100.0;
                data.setSupply(id, currentSupply + shockValue);
            }
        }

        // Apply demand modifier if specified
        if (ev.demandDelta() != 0.0) {
            // The demand modifier is applied once per event, even when no active item matched.
            PlayerListingData listingData = PlayerListingData.get(server);
            // The key is the item id for single-item events, otherwise the category, which can be
            // "ALL".
            String demandKey = ev.itemId().isEmpty() ? ev.category() : ev.itemId();
            listingData.applyDemandModifier(demandKey, ev.demandDelta(), absoluteTime);
        }

        // The message goes out after all data changes.
        broadcast(server, ev.message());
    }

    private static void applyDailyBaselineInflation(MinecraftServer server, MarketPriceData data) {
        // Runs for every active item each day regardless of events; at volatility 2 the baseline
        // rises by 0.01 a day.
        for (MarketItem item : MarketRegistry.getActiveItems()) {
            String id       = item.getItemId();
            double baseline = data.getInflationBaseline(id);
            double nudge    = DAILY_BASELINE_NUDGE * item.getVolatility();
            data.setInflationBaseline(id, baseline + nudge);
        }
    }

    /**
     * Each entry is an Object[] of display name and percent change, built by comparing the current
     * multiplier to the snapshot multiplier.
     */
    private static void announceTopMovers(MinecraftServer server) {
        MarketPriceData data = MarketPriceData.get(server);
        List<Object[]> movers = new ArrayList<>();

        for (MarketItem item : MarketRegistry.getActiveItems()) {
            double current  = data.getMultiplier(item.getItemId());
            double snapshot = data.getSnapshotMultiplier(item.getItemId());
            // Items without a positive snapshot are skipped here, which also avoids dividing by
            // zero.
            if (snapshot <= 0) continue;
            // For example, a current 1.10 against a snapshot 1.00 gives +10%, and 0.95 gives −5%.
            double pctChange = ((current - snapshot) / snapshot) * 100.0;
            if (Math.abs(pctChange) >= 0.1) movers.add(new Object[]{item.getDisplayName(), pctChange});
        }

        // With fewer than three real movers, all of them are kept unsorted and the list is topped
        // up with shuffled items not already listed, matched by display name.
        if (movers.size() < 3) {
            List<MarketItem> allItems = new ArrayList<>(MarketRegistry.getActiveItems());
            Collections.shuffle(allItems, RANDOM);
            for (MarketItem item : allItems) {
                if (movers.size() >= 3) break;
                String name = item.getDisplayName();
                boolean alreadyIn = movers.stream().anyMatch(e -> e[0].equals(name));
                if (!alreadyIn) {
                    double current  = data.getMultiplier(item.getItemId());
                    double snapshot = data.getSnapshotMultiplier(item.getItemId());
                    // Items without a positive snapshot are shown at 0%.
                    double pct = (snapshot > 0) ? ((current - snapshot) / snapshot) * 100.0 : 0.0;
                    movers.add(new Object[]{name, pct});
                }
            }
        } else {
            // Sorts by absolute change, largest first; the top eight are then shuffled and three
            // taken. With ten movers, the report shows three random picks from the biggest eight.
            movers.sort((a, b) -> Double.compare(Math.abs((double)b[1]), Math.abs((double)a[1])));
            int poolSize = Math.min(movers.size(), 8);
            List<Object[]> pool = new ArrayList<>(movers.subList(0, poolSize));
            Collections.shuffle(pool, RANDOM);
            movers = pool.subList(0, Math.min(3, pool.size()));
        }

        // The list can be empty only when there are no active items; with one or two active items,
        // only those are shown.
        if (movers.isEmpty()) return;

        broadcast(server, "§e§l📈 MARKET MORNING REPORT — Top Movers Today:");
        for (Object[] entry : movers) {
            String name = (String) entry[0];
            double pct  = (double) entry[1];
            // A zero change counts as up. "~0%" appears only for exactly 0.0, while 0.04% prints
            // as "0.0%".
            boolean up  = pct >= 0;
            String arrow   = up ? "§a▲" : "§c▼";
            String pctStr  = pct != 0.0
                    ? String.format("%.1f%%", Math.abs(pct))
                    : "~0%";
            String reason  = pickReason(up);
            broadcast(server, String.format("%s §f%s §7(%s) — §o%s", arrow, name, pctStr, reason));
        }

        // The hint category comes from its own weighted roll, independent of the event fired later
        // in tick.
        String hintCategory = pickNextEventCategory();
        String tip          = pickTipForCategory(hintCategory);
        broadcast(server, "§7§l[Insider Tip] " + tip);
    }

    /**
     * Uses the same weights as fireRandomEvent but its own roll, so the hinted category can differ
     * from the event that follows. "ANY" is never returned in practice: the roll is below the
     * total, and an empty EVENTS makes nextInt(0) throw first.
     */
    private static String pickNextEventCategory() {
        int totalWeight = EVENTS.stream().mapToInt(e -> e.rarity().weight).sum();
        int roll = RANDOM.nextInt(totalWeight);
        int cumulative = 0;
        for (EventDef ev : EVENTS) {
            cumulative += ev.rarity().weight;
            if (roll < cumulative) return ev.category();
        }
        return "ANY";
    }

    private static String pickTipForCategory(String category) {
        // When the category has tips, an "ANY" tip replaces it 30% of the time; every category in
        // EVENTS has tips here. The fixed text is used only when both pools are empty.
        List<String> matching = new ArrayList<>();
        List<String> fallback = new ArrayList<>();
        for (String[] entry : INSIDER_TIPS) {
            if (entry[0].equals(category)) matching.add(entry[1]);
            if (entry[0].equals("ANY"))    fallback.add(entry[1]);
        }
        if (!matching.isEmpty()) {
            if (!fallback.isEmpty() && RANDOM.nextDouble() < 0.30) {
                return fallback.get(RANDOM.nextInt(fallback.size()));
            }
            return matching.get(RANDOM.nextInt(matching.size()));
        }
        return fallback.isEmpty()
                ? "§oMarket conditions are shifting."
                : fallback.get(RANDOM.nextInt(fallback.size()));
    }

    private static String pickReason(boolean up) {
        // Collects the ten reasons for the given direction; "market forces" is returned only if
        // that pool is empty.
        List<String> pool = new ArrayList<>();
        for (String[] entry : MOVER_REASONS) {
            if (up ? entry[0].equals("UP") : entry[0].equals("DOWN")) {
                pool.add(entry[1]);
            }
        }
        return pool.isEmpty() ? "market forces" : pool.get(RANDOM.nextInt(pool.size()));
    }

    private static void broadcast(MinecraftServer server, String msg) {
        // Only the "[Market] " prefix is bold; the message itself is unbolded and keeps its own
        // formatting codes.
        Component component = Component.literal("[Market] ")
                .withStyle(Style.EMPTY.withBold(true))
                .append(Component.literal(msg)
                        .withStyle(Style.EMPTY.withBold(false)));
        // Sends to the players online at call time, so with nobody online the message is lost.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(component);
        }
    }
}
