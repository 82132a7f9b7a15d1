/*
 * Computes Exchange buy and sell prices and updates the market state behind them, which
 * MarketPriceData and PlayerWealthData keep per server, while this class holds only constants and
 * one shared Random. A buy price is base price × effective multiplier (stored multiplier times any
 * active event factor) × wealth scale × supply pressure × server-request spike, and a sell price
 * is 60% of that times the request bonus. onBuy and onSell shift an item's multiplier and supply
 * on each trade, driftAll pulls every active item toward its inflation baseline and category
 * equilibrium each tick, and getTopMovers ranks items by change from their snapshot multiplier.
 */
package com.telretro.market;

import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerWealthData;
import com.telretro.request.ServerRequestManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.MinecraftServer;

public class PriceManager {

    /**
     * Unseeded and shared by onBuy, onSell and driftAll for the random part of trade bumps and
     * drift.
     */
    private static final Random RANDOM = new Random();
    /**
     * Bounds for the event-adjusted multiplier in getEffectiveMultiplier.
     */
    private static final double MIN_MULT          = 0.20;
    private static final double MAX_MULT          = 5.00;
    /**
     * Each drift tick closes one sixth of the gap between multiplier and inflation baseline, e.g.
     * multiplier 1.6 against baseline 1.0 gets a recovery of -0.1.
     */
    private static final double RECOVERY_RATE     = 1.0 / 6.0;
    /**
     * Per-tick random drift is uniform within ±0.02 × volatility.
     */
    private static final double PASSIVE_DRIFT_RANGE = 0.02;
    /**
     * The inflation baseline rises by this × volatility on every drift tick, so 1000 ticks at
     * volatility 1 lift it by 1.0.
     */
    private static final double INFLATION_PER_DRIFT = 0.001;
    /**
     * At or below 500 minted per player the wealth scale is 1.0, and each doubling above that adds
     * 0.12 (see getWealthScaleFactor).
     */
    private static final double PER_PLAYER_SCALE_THRESHOLD = 500.0;
    private static final double PER_PLAYER_SCALE_STRENGTH  = 0.12;

    /**
     * Display conversion: supply 1.0 is shown as 100 units.
     */
    public static final int    UNITS_PER_SUPPLY      = 100;
    /**
     * Supply at or below this, 6 units, counts as out of stock.
     */
    public static final double OUT_OF_STOCK_THRESHOLD = 0.06;
    /**
     * Each traded unit, up to 64 per trade, moves supply by 0.01, so a full stack of 64 moves it
     * by 0.64.
     */
    private static final double SUPPLY_TRADE_INFLUENCE = 0.01;
    /**
     * Supply added to each item per drift tick before the equilibrium pull; driftAll uses 0.02 for
     * any category not listed.
     */
    private static final Map<ItemCategory, Double> CATEGORY_TRICKLE =
            new EnumMap<>(ItemCategory.class);
    static {
        CATEGORY_TRICKLE.put(ItemCategory.FOOD,    0.030);
        CATEGORY_TRICKLE.put(ItemCategory.ORE,     0.008);
        CATEGORY_TRICKLE.put(ItemCategory.MOB_DROP,0.010);
        CATEGORY_TRICKLE.put(ItemCategory.RARE,    0.002);
        CATEGORY_TRICKLE.put(ItemCategory.ALL,     0.015);
    }

    /**
     * Target supply per category: supply equal to it gives pressure 1, new items start at it, and
     * driftAll pulls toward it. MarketMenu.categoryEquilibrium repeats these values for the
     * client, so both must change together.
     */
    private static final Map<ItemCategory, Double> CATEGORY_EQUILIBRIUM;
    static {
        CATEGORY_EQUILIBRIUM = new EnumMap<>(ItemCategory.class);
        CATEGORY_EQUILIBRIUM.put(ItemCategory.FOOD,    1.20);
        CATEGORY_EQUILIBRIUM.put(ItemCategory.ORE,     0.90);
        CATEGORY_EQUILIBRIUM.put(ItemCategory.MOB_DROP,0.80);
        CATEGORY_EQUILIBRIUM.put(ItemCategory.RARE,    0.50);
        CATEGORY_EQUILIBRIUM.put(ItemCategory.ALL,     1.00);
    }

    /**
     * Share of the gap to equilibrium that driftAll closes per tick, applied after the trickle.
     */
    private static final double SUPPLY_PULL_STRENGTH = 0.025;

    // Upper bound on the supply pressure factor applied to prices
    public static final double SUPPLY_MULTIPLIER_CAP = 20.0;

    // =========================================================================
    // PUBLIC HELPERS
    // =========================================================================

    public static int supplyToUnits(double supply) {
        // Rounds to the nearest unit, e.g. 0.456 gives 46.
        return (int) Math.round(supply * UNITS_PER_SUPPLY);
    }

    public static boolean isOutOfStock(MinecraftServer server, MarketItem item) {
        return MarketPriceData.get(server).getSupply(item.getItemId())
                <= OUT_OF_STOCK_THRESHOLD;
    }

    // =========================================================================
    // PRICING
    // =========================================================================

    public static long getBuyPrice(MinecraftServer server, MarketItem item) {
        double effectiveMult = getEffectiveMultiplier(server, item);
        double wealthScale   = getWealthScaleFactor(server);
        double supplyP       = getSupplyPressure(server, item);
        // With base 100, multiplier 1.0 and wealth 1.0, ORE at supply 0.45 has pressure
        // (0.9/0.45)^1.2 ≈ 2.30, giving 230. The price never drops below 1.
        // A failed server request spikes buy prices by its fraction for as long as it lasts.
        double spike         = 1.0 + ServerRequestManager.get(server).getBuySpike();
        return Math.max(1L, Math.round(
                item.getBasePrice() * effectiveMult * wealthScale * supplyP * spike));
    }

    public static long getSellPrice(MinecraftServer server, MarketItem item) {
        // Selling pays 60% of the current buy price, e.g. 230 gives 138. It is still at least 1.
        // A filled server request raises sell prices by its bonus fraction.
        double bonus = 1.0 + ServerRequestManager.get(server).getSellBonus();
        // The buy price is rounded first and the sell product again, e.g. buy 230 with a bonus of
        // 0.10 gives round(230 × 0.6 × 1.1) = 152.
        return Math.max(1L, Math.round(getBuyPrice(server, item) * 0.60 * bonus));
    }

    /**
     * Overworld day time decides whether the stored event is running; without an applying event
     * the stored multiplier is returned unchanged.
     */
    public static double getEffectiveMultiplier(MinecraftServer server, MarketItem item) {
        MarketPriceData mpd = MarketPriceData.get(server);
        double base     = mpd.getMultiplier(item.getItemId());
        long   dayTime  = server.overworld().getDayTime();

        if (mpd.isEventActive(dayTime)) {
            String evItemId = mpd.getCurrentEventItemId();
            String evCat    = mpd.getCurrentEventCategory();
            // Check if event applies to this specific item (item-level takes priority)
            boolean applies = !evItemId.isEmpty()
                    ? evItemId.equals(item.getItemId())
                    : (evCat.equals("ALL") || evCat.equals(item.getCategory().name()));
            // An empty event item id falls back to the category test, where "ALL" matches every
            // item.
            if (applies) {
                base *= mpd.getCurrentEventMultiplier();
                // Clamped only after the event factor, e.g. 1.5 × 4.0 = 6.0 is returned as 5.0 and
                // 0.5 × 0.2 = 0.1 as 0.2.
                base = Math.max(MIN_MULT, Math.min(MAX_MULT, base));
            }
        }
        return base;
    }

    /**
     * Supply below equilibrium raises the factor and supply above lowers it, with volatility
     * sharpening the curve. Example: RARE, equilibrium 0.5, volatility 1, supply 0.05 gives 10^1.2
     * ≈ 15.8; supply 0.03 gives about 29, capped to 20.
     */
    public static double getSupplyPressure(MinecraftServer server, MarketItem item) {
        MarketPriceData mpd = MarketPriceData.get(server);
        double supply      = mpd.getSupply(item.getItemId());
        // Categories missing from the table use 1.0.
        double equilibrium = CATEGORY_EQUILIBRIUM.getOrDefault(item.getCategory(), 1.0);
        double exp         = 1.2 * item.getVolatility();
        double raw         = Math.pow(equilibrium / supply, exp);
        return Math.min(raw, SUPPLY_MULTIPLIER_CAP);
    }

    /**
     * Players are counted as entries in the balance map, floored at 1 so an empty map does not
     * divide by zero. Growth is logarithmic: 2000 minted per player is ratio 4, two doublings,
     * factor 1.24; 4000 gives three doublings, 1.36.
     */
    public static double getWealthScaleFactor(MinecraftServer server) {
        PlayerWealthData pwd = PlayerWealthData.get(server);
        int  players      = Math.max(1, pwd.getAllBalances().size());
        long totalMinted  = pwd.getTotalMintedEmd();
        double perPlayer  = (double) totalMinted / players;
        if (perPlayer <= PER_PLAYER_SCALE_THRESHOLD) return 1.0;
        double ratio      = perPlayer / PER_PLAYER_SCALE_THRESHOLD;
        double doublings  = Math.log(ratio) / Math.log(2.0);
        return 1.0 + doublings * PER_PLAYER_SCALE_STRENGTH;
    }

    // =========================================================================
    // PRICE MUTATIONS
    // =========================================================================

    public static void onBuy(MinecraftServer server, MarketItem item, int qty) {
        MarketPriceData mpd  = MarketPriceData.get(server);
        // Quantity is capped at 64 for both the multiplier bump and the supply drain.
        int              safe = Math.min(qty, 64);
        double           mult = mpd.getMultiplier(item.getItemId());
        // A random 0.02 to 0.05 per started group of 8 units, times volatility: qty 20 gives
        // ceil(2.5) = 3 groups, so 0.06 to 0.15 at volatility 1; qty 0 gives no bump.
        double           bump = (0.02 + RANDOM.nextDouble() * 0.03)
                * Math.ceil(safe / 8.0) * item.getVolatility();
        mpd.setMultiplier(item.getItemId(), mult + bump);

        // Drain supply
        double supply = mpd.getSupply(item.getItemId());
        // E.g. 20 units drain 0.20 supply.
        double drain  = SUPPLY_TRADE_INFLUENCE * safe;
        mpd.setSupply(item.getItemId(), supply - drain);
    }

    /**
     * Mirror of onBuy: the same random amount lowers the multiplier and 0.01 per unit raises
     * supply, e.g. 64 units at volatility 1 drop it by 0.16 to 0.40 and add 0.64 supply.
     */
    public static void onSell(MinecraftServer server, MarketItem item, int qty) {
        MarketPriceData mpd   = MarketPriceData.get(server);
        int              safe = Math.min(qty, 64);
        double           mult = mpd.getMultiplier(item.getItemId());
        double           drop = (0.02 + RANDOM.nextDouble() * 0.03)
                * Math.ceil(safe / 8.0) * item.getVolatility();
        mpd.setMultiplier(item.getItemId(), mult - drop);

        double supply = mpd.getSupply(item.getItemId());
        double flood  = SUPPLY_TRADE_INFLUENCE * safe;
        mpd.setSupply(item.getItemId(), supply + flood);
    }

    /**
     * Per item the steps run in order: initialise supply, raise the inflation baseline, move the
     * multiplier, then move supply.
     */
    public static void driftAll(MinecraftServer server) {
        MarketPriceData mpd = MarketPriceData.get(server);

        for (MarketItem item : MarketRegistry.getActiveItems()) {
            String id = item.getItemId();

            // Initialise supply on first drift tick if new item was added
            if (!mpd.getAllSupplyLevels().containsKey(id)) {
                double eq = CATEGORY_EQUILIBRIUM.getOrDefault(item.getCategory(), 1.0);
                mpd.setSupply(id, eq);
            }

            // Inflation ratchet
            double inflation = mpd.getInflationBaseline(id);
            inflation += INFLATION_PER_DRIFT * item.getVolatility();
            mpd.setInflationBaseline(id, inflation);

            // Multiplier: passive drift + mean reversion toward inflation baseline
            double mult = mpd.getMultiplier(id);
            double drift    = (RANDOM.nextDouble() * 2.0 - 1.0) * PASSIVE_DRIFT_RANGE * item.getVolatility();
            // Uses the baseline already raised this tick, e.g. multiplier 1.30 with baseline 1.001
            // gets about -0.0498 plus drift.
            double recovery = (inflation - mult) * RECOVERY_RATE;
            mpd.setMultiplier(id, mult + drift + recovery);

            // Supply: Trickle and equilibrium pull
            double supply    = mpd.getSupply(id);
            double trickle   = CATEGORY_TRICKLE.getOrDefault(item.getCategory(), 0.02);
            double eq        = CATEGORY_EQUILIBRIUM.getOrDefault(item.getCategory(), 1.0);
            supply          += trickle;
            // Because the pull follows the trickle, supply with no trades settles above
            // equilibrium at eq + 39 × trickle; ORE settles near 0.9 + 0.312 = 1.212, a pressure
            // of about 0.70 at volatility 1.
            supply          += (eq - supply) * SUPPLY_PULL_STRENGTH;
            mpd.setSupply(id, supply);
        }
    }

    // =========================================================================
    // ANALYTICS
    // =========================================================================

    public static List<Object[]> getTopMovers(MinecraftServer server, int count) {
        MarketPriceData mpd   = MarketPriceData.get(server);
        List<Object[]>  changes = new ArrayList<>();

        for (MarketItem item : MarketRegistry.getActiveItems()) {
            double current  = mpd.getMultiplier(item.getItemId());
            double snapshot = mpd.getSnapshotMultiplier(item.getItemId());
            if (snapshot == 0) continue;
            // E.g. current 1.5 against snapshot 1.2 gives 25.0.
            double pct = ((current - snapshot) / snapshot) * 100.0;
            changes.add(new Object[]{ item.getItemId(), item.getDisplayName(), pct });
        }

        // Sorted by absolute change, largest first, so -30% ranks above +20%.
        changes.sort((a, b) -> Double.compare(Math.abs((double)b[2]), Math.abs((double)a[2])));
        // Returns at most count rows, as a view of the local list.
        return changes.subList(0, Math.min(count, changes.size()));
    }
}
