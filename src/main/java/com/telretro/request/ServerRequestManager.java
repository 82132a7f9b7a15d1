/*
 * Runs a recurring server-wide delivery event and keeps its state in the overworld's saved data. A
 * per-tick call opens a request for a weighted random market item once enough players are online,
 * warns thirty minutes before the deadline and fails the request when the deadline passes.
 * contribute() counts deliveries and completes the request once the quantity is met. Completion
 * pays contributors from a pool and sets a sell boost; failure docks online balances and sets a
 * buy spike, and either effect ends an hour later. A boss bar shows progress, and the key of the
 * opening message picks the matching success or failure lines.
 */
package com.telretro.request;

import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerWealthData;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Only one instance is used, cached in INSTANCE. Every timer field holds an absolute overworld
 * game time, so saved deadlines stay correct across restarts.
 */
public class ServerRequestManager extends SavedData {

    /**
     * Name under which get() stores and finds this data in the overworld's data storage, and so
     * the name of its saved file.
     */
    public static final String KEY = "telretro_server_requests";
    /**
     * At 20 ticks per second, 144000 ticks is two hours; the gap between openings is drawn between
     * these two bounds.
     */
    private static final long   MIN_INTERVAL_TICKS     = 144_000L;  // 2   hours
    private static final long   MAX_INTERVAL_TICKS     = 288_000L;  // 4   hours
    private static final long   REQUEST_DURATION_TICKS = 144_000L;  // 2   hours
    private static final long   POST_COMPLETE_COOLDOWN = 36_000L;   // 30  minutes
    private static final long   WARNING_TICKS          = 36_000L;   // 30  min before expiry
    /**
     * With fewer players online, tick() does not open a request and checks again 6000 ticks (five
     * minutes) later.
     */
    private static final int    MIN_PLAYERS_REQUIRED   = 2;
    /**
     * Fraction returned by getSellBonus() while the "boost" effect is active.
     */
    private static final double SELL_PRICE_BOOST        = 0.25;      // +25% on fulfillment
    /**
     * Fraction returned by getBuySpike() while the "spike" effect is active.
     */
    private static final double BUY_PRICE_SPIKE         = 0.25;      // +25% on failure
    /**
     * Taken from each online player's balance on failure; a balance never goes below zero.
     */
    private static final long   PENALTY_DEDUCTION       = 500L;
    private static final long   EFFECT_DURATION_TICKS   = 72_000L;  // effect lasts 1 hour
    private static final Random RANDOM = new Random();

    /**
     * True from fireNewRequest() until completion or failure; contribute() and both branches of
     * tick() depend on it.
     */
    private boolean requestActive      = false;
    /**
     * Registry id string; contribute() compares it with the delivered item's key, and the boss bar
     * parses it back to look up a display name.
     */
    private String  requestItemId      = "";
    private int     requestQuantity    = 0;
    private int     contributed        = 0;
    /**
     * Game time at which an open request fails.
     */
    private long    requestEndTick     = 0L;
    /**
     * Starts at 0, so the first eligible tick opens a request as soon as enough players are
     * online.
     */
    private long    nextRequestTick    = 0L;
    private boolean warningSent        = false;
    /**
     * Key of the opening message in use, looked up in SUCCESS_MESSAGES and FAILURE_MESSAGES.
     */
    private String  openingMessageKey  = "";
    private String  activeEffect       = "";  // "boost" | "spike" | ""
    /**
     * Game time at which activeEffect is cleared.
     */
    private long    effectEndTick      = 0L;

    /**
     * Units delivered per player for the current request; saved with the rest of the state and
     * cleared at every opening and close.
     */
    private final Map<UUID, Integer> contributions = new HashMap<>();
    /**
     * Not saved, so it is null after loading; get() rebuilds it when a request is still open.
     */
    private ServerBossEvent bossEvent = null;

    private static ServerRequestManager INSTANCE = null;

    /**
     * The first call fetches the instance from storage, creating it if absent or loading it if
     * saved; later calls return the cached one whatever server is passed.
     */
    public static ServerRequestManager get(MinecraftServer server) {
        if (INSTANCE == null) {
            INSTANCE = server.overworld().getDataStorage()
                    .computeIfAbsent(
                            new SavedData.Factory<>(
                                    ServerRequestManager::new,
                                    ServerRequestManager::load,
                                    null
                            ),
                            KEY
                    );
            // Saved state holds no boss bar, so a request still open after a restart gets a new one.
            if (INSTANCE.requestActive && INSTANCE.bossEvent == null) {
                INSTANCE.spawnBossBar(server);
                INSTANCE.updateBossBar(server);
            }
        }
        return INSTANCE;
    }

    /**
     * Drops the cache so the next get() fetches from the storage of the server it is given.
     */
    public static void invalidate() { INSTANCE = null; }

    // ── Tick ─────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // While requests are disabled nothing advances, but game time does; once re-enabled, a
        // request whose deadline passed fails on the next tick.
        if (!MarketPriceData.get(server).isRequestsEnabled()) return;
        ServerRequestManager mgr = get(server);
        long now = server.overworld().getGameTime();

        // Clear expired active effect
        if (!mgr.activeEffect.isEmpty() && now >= mgr.effectEndTick) {
            mgr.activeEffect = "";
            mgr.setDirty();
        }

        if (mgr.requestActive) {
            // Fires once per request, on the first tick within WARNING_TICKS of the deadline; with
            // a two-hour request that is 108000 ticks after opening.
            if (!mgr.warningSent && now >= mgr.requestEndTick - WARNING_TICKS) {
                mgr.warningSent = true;
                mgr.broadcastWarning(server);
                mgr.setDirty();
            }
            // onRequestFailed() clears requestActive, so the failure runs only once.
            if (now >= mgr.requestEndTick) {
                mgr.onRequestFailed(server, now);
            }
        } else {
            if (now >= mgr.nextRequestTick) {
                int playerCount = server.getPlayerList().getPlayerCount();
                if (playerCount >= MIN_PLAYERS_REQUIRED) {
                    mgr.fireNewRequest(server, now, playerCount);
                } else {
                    // Retries in five minutes rather than waiting out a full interval.
                    mgr.nextRequestTick = now + 6_000L;
                    mgr.setDirty();
                }
            }
        }
    }

    // ── Contribution ─────────────────────────────────────────────────────────

    public int contribute(MinecraftServer server, ServerPlayer player, Item item, int amount) {
        // Returns how many units were taken: 0 with no open request, the wrong item, or the
        // quantity already met.
        if (!requestActive) return 0;
        if (!BuiltInRegistries.ITEM.getKey(item).toString().equals(requestItemId)) return 0;
        int remaining = requestQuantity - contributed;
        // Only what still fits is taken, e.g. quantity 40, contributed 35, amount 10 gives
        // accepted 5; the other 5 are not counted.
        int accepted = Math.min(amount, remaining);
        // Also catches a zero or negative amount.
        if (accepted <= 0) return 0;
        contributed += accepted;
        // merge adds to an earlier total, so repeated deliveries by one player add up.
        contributions.merge(player.getUUID(), accepted, Integer::sum);
        setDirty();
        updateBossBar(server);
        // The bar is updated first, then completion runs, which removes the bar.
        if (contributed >= requestQuantity) {
            onRequestComplete(server, server.overworld().getGameTime());
        }
        return accepted;
    }

    // ── Fire request ─────────────────────────────────────────────────────────

    private void fireNewRequest(MinecraftServer server, long now, int playerCount) {
        // Nothing opens when no market item is active; nextRequestTick is unchanged, so the next
        // eligible tick tries again.
        List<MarketItem> items = new ArrayList<>(MarketRegistry.getActiveItems());
        if (items.isEmpty()) return;

        // Each item is added to the pool as many times as its weight, so drawing a uniform index
        // favours cheap items.
        List<MarketItem> weightedPool = new ArrayList<>();
        for (MarketItem item : items) {
            double price = item.getBasePrice();
            // E.g. base price 150 gives weight 10, 600 gives 3 and 5 gives 50, so a 5-price item
            // is about 17 times as likely as a 600-price one.
            int weight = price >= 500 ? 3 : price >= 100 ? 10 : price >= 20 ? 25 : 50;
            for (int i = 0; i < weight; i++) weightedPool.add(item);
        }

        MarketItem chosen = weightedPool.get(RANDOM.nextInt(weightedPool.size()));
        requestItemId   = chosen.getItemId();
        requestQuantity = calcQuantity(chosen.getBasePrice(), playerCount);
        contributed     = 0;
        // Clears contributions left from a previous request before new deliveries arrive.
        contributions.clear();
        requestEndTick  = now + REQUEST_DURATION_TICKS;
        requestActive   = true;
        warningSent     = false;

        // E.g. nextDouble() of 0.5 gives 144000 + 72000 = 216000 ticks; the gap is measured from
        // this opening, not from when the request ends.
        long gap = MIN_INTERVAL_TICKS + (long)(RANDOM.nextDouble() * (MAX_INTERVAL_TICKS - MIN_INTERVAL_TICKS));
        nextRequestTick = now + gap;

        // The returned key decides which success or failure lines are shown later.
        openingMessageKey = broadcastOpening(server, chosen.getDisplayName(), requestQuantity);
        // Only players online now are added to the bar; later joiners are added by onPlayerJoin().
        spawnBossBar(server);
        setDirty();
    }

    /**
     * Picks a random base from the price tier and scales it by player count; its tier bounds
     * differ from those used for weighting.
     */
    private int calcQuantity(double basePrice, int playerCount) {
        int base;
        // nextInt(n) yields 0..n-1, so the tiers give 1–2, 2–4, 4–8, 8–16 and 32–64 units; e.g.
        // price 30 with 3 players gives 24 to 48.
        if      (basePrice >= 500) base = 1  + RANDOM.nextInt(2);
        else if (basePrice >= 200) base = 2  + RANDOM.nextInt(3);
        else if (basePrice >= 50)  base = 4  + RANDOM.nextInt(5);
        else if (basePrice >= 10)  base = 8  + RANDOM.nextInt(9);
        else                       base = 32 + RANDOM.nextInt(33);
        // Keeps the quantity at least 1 even with a player count of zero.
        return Math.max(1, base * playerCount);
    }

    /**
     * payoutContributors() reads contributions and requestItemId, so it must run before
     * contributions is cleared.
     */
    private void onRequestComplete(MinecraftServer server, long now) {
        removeBossBar(server);
        broadcastSuccess(server);
        payoutContributors(server);
        // Replaces any effect still running and restarts the one-hour timer.
        activeEffect = "boost";
        effectEndTick = now + EFFECT_DURATION_TICKS;
        requestActive = false;
        // The gap drawn at opening stands; the cooldown only keeps the next one 30 minutes off.
        nextRequestTick = Math.max(nextRequestTick, now + POST_COMPLETE_COOLDOWN);
        contributions.clear();
        setDirty();
    }

    private void onRequestFailed(MinecraftServer server, long now) {
        removeBossBar(server);
        broadcastFailure(server);
        // Only players online when the deadline passes lose money.
        penaliseAll(server);
        activeEffect = "spike";
        effectEndTick = now + EFFECT_DURATION_TICKS;
        requestActive = false;
        // The gap drawn at opening stands; the cooldown only keeps the next one 30 minutes off.
        nextRequestTick = Math.max(nextRequestTick, now + POST_COMPLETE_COOLDOWN);
        contributions.clear();
        setDirty();
    }

    /**
     * Shares a pool worth one and a half times the request's base value among contributors in
     * proportion to units delivered.
     */
    private void payoutContributors(MinecraftServer server) {
        if (contributions.isEmpty()) return;
        PlayerWealthData wealth = PlayerWealthData.get(server);
        int total = contributions.values().stream().mapToInt(Integer::intValue).sum();
        // Falls back to 10.0 when the item is no longer in the market registry.
        double basePrice = MarketRegistry.getById(requestItemId)
                .map(i -> i.getBasePrice()).orElse(10.0);
        // E.g. quantity 20 at base price 30 gives a pool of 900; contributions of 15 and 5 then
        // pay 675 and 225.
        long pool = Math.round(requestQuantity * basePrice * 1.5);
        for (Map.Entry<UUID, Integer> e : contributions.entrySet()) {
            // Each share is rounded on its own, so the payouts can add up to slightly more or less
            // than the pool.
            long payout = Math.round(pool * ((double) e.getValue() / total));
            wealth.addBalance(e.getKey(), payout);
        }
        wealth.setDirty();
    }

    private void penaliseAll(MinecraftServer server) {
        PlayerWealthData wealth = PlayerWealthData.get(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Clamped at zero, e.g. a balance of 300 becomes 0, not -200.
            wealth.setBalance(p.getUUID(), Math.max(0L, wealth.getBalance(p.getUUID()) - PENALTY_DEDUCTION));
        }
        wealth.setDirty();
    }

    // ── Boss bar ─────────────────────────────────────────────────────────────

    private void spawnBossBar(MinecraftServer server) {
        // Falls back to the raw id as the title name when the lookup returns null.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(requestItemId));
        String name = item != null ? item.getDescription().getString() : requestItemId;
        // Shows 0 of the full quantity; updateBossBar() rewrites the title as units arrive.
        var title = Component.literal("§e[Server Request] §f" + name + " §7- §f0/" + requestQuantity);
        bossEvent = new ServerBossEvent(title, BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.PROGRESS);
        bossEvent.setProgress(0f);
        // Only players online now get the bar.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            bossEvent.addPlayer(p);
        }
    }

    private void updateBossBar(MinecraftServer server) {
        if (bossEvent == null) return;
        // E.g. 12 of 48 gives 0.25; the cast to float stops integer division from rounding it down
        // to 0.
        bossEvent.setProgress(Math.min(1.0f, (float) contributed / requestQuantity));
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(requestItemId));
        String name = item != null ? item.getDescription().getString() : requestItemId;
        var title = Component.literal("§e[Server Request] §f" + name + " §7- §f" + contributed + "/" + requestQuantity);
        bossEvent.setName(title);
    }

    /**
     * Removes the bar from online players, then drops the reference so later updates and joins do
     * nothing.
     */
    private void removeBossBar(MinecraftServer server) {
        if (bossEvent == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) bossEvent.removePlayer(p);
        bossEvent = null;
    }

    /**
     * Adds a joining player to the bar only while a request is open and the bar exists.
     */
    public void onPlayerJoin(ServerPlayer player) {
        if (requestActive && bossEvent != null) bossEvent.addPlayer(player);
    }

    public void onPlayerLeave(ServerPlayer player) {
        if (bossEvent != null) bossEvent.removePlayer(player);
    }

    /**
     * The two effects are exclusive because activeEffect holds one value, so at most one of these
     * getters returns a non-zero value.
     */
    public double getSellBonus()  { return activeEffect.equals("boost") ? SELL_PRICE_BOOST : 0.0; }
    public double getBuySpike()   { return activeEffect.equals("spike") ? BUY_PRICE_SPIKE  : 0.0; }
    public boolean isRequestActive() { return requestActive; }
    public String getRequestItemId() { return requestItemId; }
    public int getRequestQty()       { return requestQuantity; }
    public int getContributed()      { return contributed; }

    // ── Broadcast messages ──────────────────────────────────────────────────

    private static final String[][] OPENING_MESSAGES = {
        // {key, message}
        {"ledger",     "§7The ledger is unbalanced. The market demands §f{item}§7. §f{qty} units§7. This is not a request."},
        {"scarcity",   "§cScarcity is coming. §f{qty} {item}§c. Deliver it or everyone pays the price."},
        {"speaks",     "§eThe Exchange has spoken. §f{item} §eflows or the market bleeds. You have 2 hours."},
        {"hungry",     "§7The market is hungry. Bring §f{qty} {item} §7to the Contribution Block or we all suffer."},
        {"merchants",  "§oThe merchants grow restless. They seek §f{qty} {item}§o. Satisfy them or face their wrath."},
        {"word",       "§bWord from the north - §f{item} §bis needed. §f{qty} units§b. The Exchange will reward those who deliver."},
        {"treasury",   "§5The treasury stirs. It hungers for §f{qty} {item}§5. Those who feed it will be remembered."},
        {"crazy",      "§aCrazy idea - what if someone brought §f{qty} {item} §ato the Contribution Block. Wild concept."},
        {"again",      "§7The server needs §f{item}§7. Yes, again. §f{qty} units§7. No, we don't know why either. Just bring it."},
        {"debt",       "§6An old debt is owed. The market calls for §f{qty} {item}§6. Pay what is due."},
        {"big",        "§aBIG opportunity. The market is buying §f{item} §aat a premium RIGHT NOW. §f{qty} units§a. Get in."},
        {"clock",      "§eServer event LIVE. §f{qty} {item}§e. Clock is ticking. Let's go."},
    };

    // success: [bold line, plain line]
    private static final java.util.Map<String, String[]> SUCCESS_MESSAGES = new java.util.HashMap<>();
    static {
        // Keys match those in OPENING_MESSAGES, so each opening has its own success pair.
        SUCCESS_MESSAGES.put("ledger",    new String[]{"§a§lTHE LEDGER IS BALANCED.", "§aBalance restored. Contributors paid. Sell prices up 25% for an hour."});
        SUCCESS_MESSAGES.put("scarcity",  new String[]{"§a§lCRISIS AVERTED.", "§aScarcity averted. Contributors rewarded. Sell boost active for 1 hour."});
        SUCCESS_MESSAGES.put("speaks",    new String[]{"§e§lTHE EXCHANGE IS SATISFIED.", "§aThe Exchange is pleased. Contributors paid. Sell prices boosted."});
        SUCCESS_MESSAGES.put("hungry",    new String[]{"§a§lFED.", "§aThe market is fed. Contributors paid. Sell prices up 25% for 1 hour."});
        SUCCESS_MESSAGES.put("merchants", new String[]{"§b§lTHE MERCHANTS ARE PLEASED.", "§aThe merchants raise their cups. Contributors rewarded. Sell boost is live."});
        SUCCESS_MESSAGES.put("word",      new String[]{"§b§lDELIVERED.", "§aWord returns - the delivery was made. Contributors paid. Sell prices up for an hour."});
        SUCCESS_MESSAGES.put("treasury",  new String[]{"§5§lTHE TREASURY IS SATISFIED.", "§aThe treasury is full. It remembers those who contributed. Sell boost active."});
        SUCCESS_MESSAGES.put("crazy",     new String[]{"§a§lWOW. ACTUALLY DELIVERED.", "§aSomebody actually did it. Contributors paid. Sell prices boosted 25% for 1 hour."});
        SUCCESS_MESSAGES.put("again",     new String[]{"§a§lFINE. GOOD JOB.", "§aOkay fine, it worked. Contributors rewarded. Sell boost live for an hour."});
        SUCCESS_MESSAGES.put("debt",      new String[]{"§6§lDEBT CLEARED.", "§6The debt is cleared. Contributors rewarded. Sell prices up."});
        SUCCESS_MESSAGES.put("big",       new String[]{"§a§lCALLED IT.", "§aBig plays pay off. Contributors cashed out. Sell prices boosted 25% for 1 hour."});
        SUCCESS_MESSAGES.put("clock",     new String[]{"§e§lCOMPLETE.", "§aRequest fulfilled. Contributors paid. Sell prices up 25% for the next hour."});
    }

    // failure: [bold line, plain line]
    private static final java.util.Map<String, String[]> FAILURE_MESSAGES = new java.util.HashMap<>();
    static {
        // Keys match those in OPENING_MESSAGES, so each opening has its own failure pair.
        FAILURE_MESSAGES.put("ledger",    new String[]{"§4§lTHE LEDGER BREAKS.", "§cThe ledger remains broken. No one answered. Prices spike. Balances docked."});
        FAILURE_MESSAGES.put("scarcity",  new String[]{"§4§lSCARCITY WINS.", "§cScarcity won. Everyone pays now. Prices up 25%. $500 docked from all balances."});
        FAILURE_MESSAGES.put("speaks",    new String[]{"§4§lNOBODY LISTENED.", "§cThe Exchange spoke. Nobody listened. Prices spike. Balances docked. Do better."});
        FAILURE_MESSAGES.put("hungry",    new String[]{"§4§lSTARVED.", "§cThe market starved. Buy prices up 25% for 1 hour. $500 docked from all balances."});
        FAILURE_MESSAGES.put("merchants", new String[]{"§4§lTHE MERCHANTS ARE GONE.", "§cThe merchants left. Prices spike. Balances docked. This is on you."});
        FAILURE_MESSAGES.put("word",      new String[]{"§4§lNEVER DELIVERED.", "§cThe delivery never came. Prices up. Balances docked."});
        FAILURE_MESSAGES.put("treasury",  new String[]{"§4§lTHE TREASURY REMEMBERS.", "§cThe treasury was not fed. Buy prices spike 25% for 1 hour. $500 taken from all."});
        FAILURE_MESSAGES.put("crazy",     new String[]{"§4§lNOBODY DID IT.", "§cNobody did it. Shocking. Prices spike 25%. Everyone loses $500."});
        FAILURE_MESSAGES.put("again",     new String[]{"§4§lWOW.", "§cCouldn't even deliver it. Prices up. $500 gone from all balances."});
        FAILURE_MESSAGES.put("debt",      new String[]{"§4§lDEBT UNPAID.", "§cThe debt went unpaid. Buy prices spike. Balances docked $500."});
        FAILURE_MESSAGES.put("big",       new String[]{"§4§lMISSED.", "§cNobody took the opportunity. Prices spike 25%. $500 docked."});
        FAILURE_MESSAGES.put("clock",     new String[]{"§4§lTIME'S UP.", "§cTime's up. Request unfulfilled. Prices spike 25% for 1 hour. $500 docked."});
    }

    // returns the key of the opening message used; the caller stores it for the success/failure lines
    private String broadcastOpening(MinecraftServer server, String itemName, int qty) {
        // Picks the opening uniformly, whatever the item.
        int idx = RANDOM.nextInt(OPENING_MESSAGES.length);
        String key = OPENING_MESSAGES[idx][0];
        // Placeholders are replaced wherever they appear; a message without {qty} does not state
        // the amount.
        String msg = OPENING_MESSAGES[idx][1]
                .replace("{item}", itemName)
                .replace("{qty}",  String.valueOf(qty));
        broadcast(server, msg);
        return key;
    }

    private void broadcastWarning(MinecraftServer server) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(requestItemId));
        String name = item != null ? item.getDescription().getString() : requestItemId;
        // The remaining count is computed at send time, so it reflects deliveries so far.
        broadcast(server, "§e§l[30 MIN WARNING] §r§eStill need §f" + (requestQuantity - contributed) + " " + name + "§e. Don't let it expire.");
    }

    private void broadcastSuccess(MinecraftServer server) {
        // The default pair is used when the key is not in the map, as with an empty key.
        String[] msgs = SUCCESS_MESSAGES.getOrDefault(openingMessageKey,
                new String[]{"§a§lCOMPLETE.", "§aRequest fulfilled. Sell prices up 25% for 1 hour."});
        broadcast(server, msgs[0]);
        broadcast(server, msgs[1]);
    }


    private void broadcastFailure(MinecraftServer server) {
        String[] msgs = FAILURE_MESSAGES.getOrDefault(openingMessageKey,
                new String[]{"§4§lFAILED.", "§cRequest expired. Prices spike. $500 docked."});
        broadcast(server, msgs[0]);
        broadcast(server, msgs[1]);
    }

    private static void broadcast(MinecraftServer server, String msg) {
        // The prefix is bold and the message is explicitly unbolded so the bold does not carry
        // into the appended text.
        var c = Component.literal("[Exchange] ").withStyle(Style.EMPTY.withBold(true))
                .append(Component.literal(msg).withStyle(Style.EMPTY.withBold(false)));
        // Sent only to players online at that moment.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(c);
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    public static ServerRequestManager load(CompoundTag tag, HolderLookup.Provider provider) {
        // Starts from the constructor's defaults; a missing key reads as false, an empty string or
        // zero, and bossEvent stays null until get() rebuilds it.
        ServerRequestManager m = new ServerRequestManager();
        m.requestActive      = tag.getBoolean("requestActive");
        m.requestItemId      = tag.getString("requestItemId");
        m.requestQuantity    = tag.getInt("requestQuantity");
        m.contributed        = tag.getInt("contributed");
        m.requestEndTick     = tag.getLong("requestEndTick");
        m.nextRequestTick    = tag.getLong("nextRequestTick");
        m.warningSent        = tag.getBoolean("warningSent");
        m.openingMessageKey  = tag.getString("openingMessageKey");
        m.activeEffect       = tag.getString("activeEffect");
        m.effectEndTick      = tag.getLong("effectEndTick");
        CompoundTag ct = tag.getCompound("contributions");
        // Keys are the UUID strings that save() writes, so they parse back to the same players.
        for (String k : ct.getAllKeys()) m.contributions.put(UUID.fromString(k), ct.getInt(k));
        return m;
    }

    /**
     * Key names must match those read in load(); the boss bar and the static cache are not saved.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("requestActive",     requestActive);
        tag.putString("requestItemId",      requestItemId);
        tag.putInt("requestQuantity",       requestQuantity);
        tag.putInt("contributed",           contributed);
        tag.putLong("requestEndTick",       requestEndTick);
        tag.putLong("nextRequestTick",      nextRequestTick);
        tag.putBoolean("warningSent",       warningSent);
        tag.putString("openingMessageKey",  openingMessageKey);
        tag.putString("activeEffect",       activeEffect);
        tag.putLong("effectEndTick",        effectEndTick);
        CompoundTag ct = new CompoundTag();
        contributions.forEach((u, a) -> ct.putInt(u.toString(), a));
        tag.put("contributions", ct);
        return tag;
    }
}
