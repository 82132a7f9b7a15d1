/*
 * Drives a hosted server with scripted commands and tick counts, and checks the economy's timed
 * jobs: price drift, the morning broadcast with its 1-, 3- and 7-day snapshot rolls, listing
 * expiry and system buys, loan decisions and overdue locks, and server requests. Ticks add up
 * within a test, so each :tick carries on from where the previous one stopped, and the comments
 * trace the running game time. run and out come from the base class and give back what was printed
 * as lines or as one string, and send does the same for a client packet. The private helpers turn
 * that text into prices, morning-report lines and the Market screen's change columns.
 */
package com.telretro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telretro.market.MarketRegistry;
import com.telretro.network.packet.BuyItemPacket;
import com.telretro.network.packet.SellItemPacket;
import com.telretro.network.packet.SubmitLoanPacket;
import com.telretro.request.ServerRequestManager;

import host.Out;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** What the economy does by itself on server ticks. */
class TickJobsTest extends HostTestBase {

    // ── Prices ──────────────────────────────────────────────────────────────

    @Test
    void pricesDriftOncePerIntervalAndTheIntervalCarriesOverARestart() {
        run(":join Alex");
        String start = out("/marketprices");
        // Game time 1,199 is one tick short of the first drift.
        run(":tick 1199");
        assertEquals(start, out("/marketprices"), "no drift before 1,200 ticks");
        // Diamond's supply is read before the drift so it can be compared with the reading after
        // it.
        String supplyBefore = out("/marketprice diamond");
        run(":tick 1");
        String drifted = out("/marketprices");
        assertNotEquals(start, drifted);
        List<String> items = itemLines(drifted);
        // Fewer than a quarter of the item lines may keep mult:1.000. With 40 items, for example,
        // at most 9 may stay unchanged (40 / 4 = 10 by integer division, and the check is strict).
        long unmoved = items.stream().filter(l -> l.contains("mult:1.000")).count();
        assertTrue(unmoved < items.size() / 4, () -> "most multipliers should move:\n" + drifted);
        assertContains(supplyBefore, "Supply: 1.00");
        assertLacks(out("/marketprice diamond"), "Supply: 1.00");

        // Game time 1,200 + 600: the next drift is due at 2,400, restart or not.
        run(":tick 600");
        String beforeRestart = out("/marketprices");
        // Game time is 1,800 here. After the restart Alex joins again, and 599 ticks reach 2,399
        // with prices unchanged; the next tick drifts them, so the due time survived the restart
        // rather than counting 1,200 afresh.
        restart();
        run(":join Alex", ":tick 599");
        assertEquals(beforeRestart, out("/marketprices"));
        run(":tick 1");
        assertNotEquals(beforeRestart, out("/marketprices"));
    }

    // ── The 9:00 morning ───────────────────────────────────────────────────

    @Test
    void morningReportTipAndEventAreBroadcastOnceADayAt9() {
        run(":join Alex", ":join Bob", "/markettoggle requests off");
        // Game time 2,799 is one short of the window. The 2,800th tick sends the report to both
        // players, with an event line because events were never turned off.
        assertLacks(out(":tick 2799"), "[Market]");
        List<String> first = run(":tick 1");
        assertMorning(marketLines(first, "Alex"), true);
        assertMorning(marketLines(first, "Bob"), true);
        assertLacks(out(":tick 400"), "[Market]"); // rest of the 2,800–3,200 window
        assertLacks(out(":tick 23599"), "[Market]"); // to 26,799
        // Game time 26,800 = 24,000 + 2,800 opens the next day's window.
        assertMorning(marketLines(run(":tick 1"), "Alex"), true);

        // Sleeping moves the day clock a day ahead of game time: the next 9:00 still has its report.
        host.server().overworld().setDayTime(2 * 24000L + 2799);
        assertMorning(marketLines(run(":tick 1"), "Alex"), true);
    }

    @Test
    void morningTogglesAndSnapshotsRollDaily3DailyAnd7Daily() {
        // The market block at 1 64 0 is the one marketChanges() opens to read the change columns.
        run(":join Alex", "/markettoggle events off", ":place telretro:market_block 1 64 0");
        // Day 0: the report without an event; every snapshot is taken, so no change is shown.
        assertMorning(marketLines(run(":tick 2800"), "Alex"), false);
        Changes day0 = marketChanges();
        assertTrue(day0.allFlat("1d") && day0.allFlat("3d") && day0.allFlat("7d"), day0::toString);

        // Day 1: no report; only the 1-day snapshot rolls.
        run("/markettoggle morningreport off");
        assertLacks(out(":tick 24000"), "[Market]");
        Changes day1 = marketChanges();
        // A column stops being flat as soon as one cell shows a change. 3d and 7d therefore pass
        // here because prices drifted during the 24,000 ticks since day 0 while their snapshots
        // stayed.
        assertTrue(day1.allFlat("1d") && !day1.allFlat("3d") && !day1.allFlat("7d"), day1::toString);

        // Day 3: the 3-day snapshot rolls; day 7: the 7-day one.
        run(":tick 48000");
        Changes day3 = marketChanges();
        assertTrue(day3.allFlat("1d") && day3.allFlat("3d") && !day3.allFlat("7d"), day3::toString);
        // 96,000 more reach 170,800 = 7 × 24,000 + 2,800. The 3d column is not checked on day 7.
        run(":tick 96000");
        Changes day7 = marketChanges();
        assertTrue(day7.allFlat("1d") && day7.allFlat("7d"), day7::toString);
    }

    // ── Listings ────────────────────────────────────────────────────────────

    @Test
    void expiredListingsGoBackToTheSellersPendingItems() {
        // System buys are off so only expiry can end these listings.
        run(":join Alex", "/markettoggle systembuy off", ":give Alex minecraft:diamond 2");
        assertContains(out("/tradelist diamond 1 300"), "Listed 1x Diamond");
        // 71,999 ticks after listing, the diamond is still active. At 71,999 + 72,001 = 144,000
        // ticks it has expired, been announced and left the list.
        String hour = out(":tick 71999", "/tradelistings");
        assertLacks(hour, "expired");
        assertContains(hour, "Alex: 1x Diamond");
        String expired = out(":tick 72001", "/tradelistings");
        assertContains(expired, "[Alex] [Trade Post] Your Diamond listing expired. Collect from Bank.");
        assertContains(expired, "No active listings.");

        // The second diamond is listed with the expiry notice off, and 144,000 more ticks end it
        // without a message.
        run("/markettoggle expirynotify off", "/tradelist diamond 1 300");
        String silent = out(":tick 144000", "/tradelistings");
        assertLacks(silent, "expired");
        assertContains(silent, "No active listings.");
        // Both expired diamonds wait at the bank block.
        assertContains(out(":place telretro:bank_block 1 64 0", ":use 1 64 0", ":screen"), "Pending Items (2)");
    }

    @Test
    void systemBuysAnUnderpricedListingAndCreditsTheSeller() {
        run(":join Alex", ":join Bob", ":as Alex", "/markettoggle requests off", "/markettoggle events off",
                ":give Alex minecraft:diamond 1");
        assertContains(out("/tradelist diamond 1 20"), "Fee: $1.");
        // Output builds up across rolls so the checks below see every line up to the roll that
        // sold. There are at most ten rolls, which is 72,000 ticks.
        StringBuilder sold = new StringBuilder();
        // A roll every 7,200 ticks; the listing lives at least 72,000.
        for (int i = 0; i < 10 && !sold.toString().contains("purchased"); i++) sold.append(out(":tick 7200"));
        String text = sold.toString();
        assertContains(text, "[Alex] [Trade Post] Your Diamond listing was fully purchased for $20.");
        assertContains(text, "[toast] Listing Sold! — 1x Diamond — $20");
        assertContains(text, "[Alex] [Trade Post] Alex's Diamond (x1) was purchased for $20.");
        assertContains(text, "[Bob] [Trade Post] Alex's Diamond (x1) was purchased for $20.");
        String after = out("/bal", "/tradelistings");
        assertContains(after, "Your balance: 519 EMD"); // 500 - $1 fee + $20
        assertContains(after, "No active listings.");
    }

    // ── Loans ───────────────────────────────────────────────────────────────

    @Test
    void lowRiskLoanIsApprovedAndHighRiskLoanDeniedWithCollateralReturned() {
        run(":join Alex", ":give Alex minecraft:coal 1");
        assertContains(out("/loanrisk Alex 2000"), "No collateral: 1.000");
        assertContains(send(new SubmitLoanPacket(100, "FIXED", 3, List.of(), List.of())),
                "[Treasury] Loan application submitted for $100.");
        assertContains(out("/loanstatus"), "PENDING $100");
        // The decision comes 20 ticks after submission: nothing at 19, approval on the 20th.
        assertLacks(out(":tick 19"), "approved");
        assertContains(out(":tick 1"), "[Alex] [Treasury] Loan of $100 approved and disbursed. Due in 3 days.");
        // 500 starting balance + the $100 loan.
        String approved = out("/bal", "/loanstatus");
        assertContains(approved, "Your balance: 600 EMD");
        assertContains(approved, "ACTIVE $100");
        assertContains(out("/loandebt"), "debt=0.079");

        assertContains(send(new SubmitLoanPacket(2000, "FIXED", 3, List.of("minecraft:coal"), List.of(1))),
                "Loan application submitted for $2000.");
        // The coal collateral leaves the inventory as soon as the application is sent, before any
        // decision.
        assertLacks(out(":inv Alex"), "Coal");
        String denied = out(":tick 20", "/bal");
        assertContains(denied, "[Alex] [Treasury] Loan application DENIED. Risk too high. Collateral returned");
        // A denial disburses nothing, so the balance stays at 600. The coal then waits at the
        // treasury block rather than going back to the inventory.
        assertContains(denied, "Your balance: 600 EMD");
        assertContains(out(":place telretro:treasury_block 1 64 0", ":use 1 64 0", ":screen"), "Collect (1)");
    }

    @Test
    void overdueLoanLocksTheMarketUntilRepaidAndFullRepaymentReturnsCollateral() {
        run(":join Alex", ":give Alex minecraft:coal 3");
        send(new SubmitLoanPacket(100, "FIXED", 3, List.of("minecraft:coal"), List.of(1)));
        // /loanforce approves at once instead of waiting for the 20-tick decision.
        assertContains(out("/loanforce approve Alex"), "Loan of $100 approved and disbursed. Due in 3 days.");

        // Due at tick 600; the loan-day pass after it (tick 800) turns it overdue.
        String active = out(":tick 799", "/loanstatus");
        assertContains(active, "[Treasury] Interest $");
        assertLacks(active, "OVERDUE");
        assertContains(out(":tick 1"), "[Alex] [Treasury] Loan OVERDUE! Market access locked.");
        assertContains(out("/loanstatus"), "OVERDUE $100");
        // While the loan is overdue, both buying and selling by packet are refused.
        assertContains(send(new BuyItemPacket("minecraft:coal", 1)), "Market access locked");
        assertContains(send(new SellItemPacket("minecraft:coal", 1)), "Market access locked");

        assertContains(out("/loanrepay 50"), "[Treasury] Repaid $50. Outstanding: $");
        // A partial repayment leaves the loan overdue; only full repayment lifts the lock and
        // returns the coal.
        assertContains(out("/loanstatus"), "OVERDUE");
        String repaid = out("/loanrepay 1000", "/loanstatus");
        assertContains(repaid, "Loan fully repaid! Collateral returned");
        assertContains(repaid, "Outstanding: $0");
        assertContains(repaid, "has no active loans.");
        assertContains(send(new SellItemPacket("minecraft:coal", 1)), "Sold 1x Coal for");
        assertContains(out(":place telretro:treasury_block 1 64 0", ":use 1 64 0", ":screen"), "Collect (1)");
    }

    // ── Server requests ─────────────────────────────────────────────────────

    @Test
    void requestOpensWithTwoPlayersWarnsAndOnExpiryDocksBalancesAndSpikesBuyPrices() {
        run(":join Alex");
        assertLacks(out(":tick 6000"), "[Exchange]"); // one player: no request, retried in 6,000
        run(":join Bob");
        // At game time 6,001, with two players online, the retried request opens and each player
        // gets a chat line and a boss bar.
        String open = out(":tick 1");
        for (String p : List.of("Alex", "Bob")) {
            assertContains(open, "[" + p + "] [Exchange] ");
            assertContains(open, "[bossbar] " + p + ": [Server Request] ");
        }
        // A player who joins during a request gets its boss bar on joining.
        assertContains(out(":join Carl"), "[bossbar] Carl: [Server Request] ");
        run(":as Alex");

        // Opened at 6,001, ends at 150,001, warns 36,000 earlier.
        assertLacks(out(":tick 107999"), "30 MIN WARNING");
        // 114,000 + 1 = 114,001 = 150,001 − 36,000, the warning tick, and all three players hear
        // it.
        String warn = out(":tick 1");
        for (String p : List.of("Alex", "Bob", "Carl")) assertContains(warn, "[" + p + "] [Exchange] [30 MIN WARNING] Still need ");

        long buyBefore = liveBuy(out(":tick 35999", "/marketprice diamond")); // drift at 150,000
        // At game time 150,001 the request fails. Each player loses the boss bar and gets exactly
        // two [Exchange] lines.
        String failed = out(":tick 1");
        for (String p : List.of("Alex", "Bob", "Carl")) {
            assertContains(failed, "[bossbar] " + p + ": removed");
            assertEquals(2, failed.lines().filter(l -> l.startsWith("[" + p + "] [Exchange] ")).count(), failed);
        }
        assertContains(out("/bal"), "Your balance: 0 EMD");
        long buyAfter = liveBuy(out("/marketprice diamond"));
        // The buy price must be within 1.25 of 125% of the earlier one. For example, 200 before
        // allows 248.75–251.25, so 249 to 251 pass.
        assertTrue(Math.abs(buyAfter - buyBefore * 1.25) <= 1.25, buyBefore + " -> " + buyAfter);
    }

    @Test
    void filledRequestPaysContributorsAndBoostsSellPricesAndTheToggleStopsTheCycle() {
        run(":join Alex", ":join Bob", ":as Alex");
        // With two players present from the start, the first tick opens a request.
        assertContains(out(":tick 1"), "[Exchange]");
        MinecraftServer server = host.server();
        ServerRequestManager mgr = ServerRequestManager.get(server);
        // The item and quantity are drawn when the request opens, so they are read from the
        // manager instead of from chat.
        String id = mgr.getRequestItemId();
        int qty = mgr.getRequestQty();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        String shortId = id.substring(id.indexOf(':') + 1);
        String before = out("/marketprice " + shortId);

        // Clears earlier output so filled holds only what the contributions print.
        Out.drain();
        assertEquals(1, mgr.contribute(server, host.player("Alex"), item, 1));
        // contribute returns the count it accepted. Bob offers qty + 5, but only the remaining qty
        // − 1 are taken, and that fills the request.
        assertEquals(qty - 1, mgr.contribute(server, host.player("Bob"), item, qty + 5));
        String filled = String.join("\n", Out.drain());
        for (String p : List.of("Alex", "Bob")) {
            assertContains(filled, "[bossbar] " + p + ": removed");
            assertEquals(2, filled.lines().filter(l -> l.startsWith("[" + p + "] [Exchange] ")).count(), filled);
        }
        // Pool = qty × base price × 1.5, shared by what each player gave. For example, qty 10 and
        // base 20 give 300, so Alex (1 of 10) gets 30 and Bob (9 of 10) gets 270.
        long pool = Math.round(qty * MarketRegistry.getById(id).orElseThrow().getBasePrice() * 1.5);
        assertContains(out("/bal"), "Your balance: " + (500 + Math.round(pool * (1.0 / qty))) + " EMD");
        // Switches to Bob for his balance, then back to Alex.
        assertContains(out(":as Bob", "/bal", ":as Alex"),
                "Your balance: " + (500 + Math.round(pool * ((double) (qty - 1) / qty))) + " EMD");

        String after = out("/marketprice " + shortId);
        long buy = liveBuy(before);
        assertEquals(buy, liveBuy(after));
        // Sell is 60% of buy before the fill and 75% (0.60 × 1.25) after, while buy is unchanged.
        // For example, buy 100 gives sell 60, then 75.
        assertEquals(Math.round(buy * 0.60), liveSell(before));
        assertEquals(Math.round(buy * 0.60 * 1.25), liveSell(after));

        // The next request keeps the 2–4 hour gap drawn at opening (tick 1), not 30 minutes after
        // completion, and none opens while requests are off.
        assertLacks(out(":tick 140000"), "[Exchange]");
        run("/markettoggle requests off");
        // Game time 290,001 is past the latest due time, so only the toggle kept a request from
        // opening. The first tick after turning it back on opens one.
        assertLacks(out(":tick 150000"), "[Exchange]");
        run("/markettoggle requests on");
        String reopened = out(":tick 1");
        assertContains(reopened, "[Alex] [Exchange] ");
        assertContains(reopened, "[bossbar] Bob: [Server Request] ");
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** Sends a payload from the local client, as a screen does, and returns what was printed. */
    private String send(CustomPacketPayload payload) {
        // Drains earlier output so only what this payload causes is returned.
        Out.drain();
        PacketDistributor.sendToServer(payload);
        return String.join("\n", Out.drain());
    }

    /** The item lines of /marketprices (each has "mult:"). */
    private static List<String> itemLines(String text) {
        return text.lines().filter(l -> l.contains("mult:")).toList();
    }

    /** The [Market] broadcast lines one player received. */
    private static List<String> marketLines(List<String> lines, String player) {
        return lines.stream().filter(l -> l.startsWith("[" + player + "] [Market] ")).toList();
    }

    /** Header, three movers, the insider tip and, when events are on, the event message. */
    private static void assertMorning(List<String> m, boolean withEvent) {
        String all = String.join("\n", m);
        // Six lines with an event, five without.
        assertEquals(withEvent ? 6 : 5, m.size(), all);
        assertTrue(m.get(0).contains("MARKET MORNING REPORT — Top Movers Today:"), all);
        // Each mover line must hold an arrow, a name, a parenthesised part, a dash and a value.
        for (int i = 1; i <= 3; i++) assertTrue(m.get(i).matches(".*[▲▼] .+ \\(.+\\) — .+"), all);
        assertTrue(m.get(4).contains("[Insider Tip] "), all);
        // The event line must not look like a mover, the tip or the header.
        if (withEvent) assertFalse(m.get(5).matches(".*([▲▼]|Insider Tip|MORNING REPORT).*"), all);
    }

    private static long liveBuy(String marketPrice) { return price(marketPrice, "Live buy: \\$(\\d+)"); }

    private static long liveSell(String marketPrice) { return price(marketPrice, "Live sell: \\$(\\d+)"); }

    private static long price(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return Long.parseLong(m.group(1));
    }

    /**
     * Matches one screen text draw and captures the string, x and y.
     */
    private static final Pattern TEXT = Pattern.compile("\\[screen\\] text \"(.*)\" at (\\d+),(\\d+)");

    /** Opens the Market screen afresh and reads its 1d / 3d / 7d change cells (first page). */
    private Changes marketChanges() {
        // :key escape closes a screen left open by an earlier call, so :use opens the Market
        // screen anew.
        List<String> screen = run(":key escape", ":use 1 64 0", ":screen");
        Changes c = new Changes();
        // Stays −1 until the 1d header is seen; draws on or above the header's row are skipped.
        int header = -1;
        for (String line : screen) {
            Matcher m = TEXT.matcher(line);
            if (!m.matches()) continue;
            String t = m.group(1);
            int x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
            // Right-aligned cells in one column end at the same x. For example, "+2.5%" drawn at x
            // 200 ends at 200 + 6 × 5 = 230.
            int right = x + 6 * t.length(); // 6 per character, right-aligned
            // The 1d header gives the header row and the 1d right edge; the 3d and 7d columns end
            // 50 and 100 pixels further right.
            if (t.equals("1d")) { header = y; c.rightEdge1d = right; continue; }
            if (header < 0 || y <= header) continue;
            if (right == c.rightEdge1d) c.d1.add(t);
            else if (right == c.rightEdge1d + 50) c.d3.add(t);
            else if (right == c.rightEdge1d + 100) c.d7.add(t);
        }
        // The first page must show eight items, one 1d cell each.
        assertEquals(8, c.d1.size(), () -> String.join("\n", screen));
        return c;
    }

    private static final class Changes {
        int rightEdge1d;
        final List<String> d1 = new ArrayList<>(), d3 = new ArrayList<>(), d7 = new ArrayList<>();

        boolean allFlat(String column) {
            List<String> cells = column.equals("1d") ? d1 : column.equals("3d") ? d3 : d7;
            // Requiring the 1d count keeps a column whose cells were not found from passing as
            // flat on an empty list.
            return cells.size() == d1.size() && cells.stream().allMatch("─"::equals);
        }

        @Override
        public String toString() { return "1d " + d1 + "\n3d " + d3 + "\n7d " + d7; }
    }
}
