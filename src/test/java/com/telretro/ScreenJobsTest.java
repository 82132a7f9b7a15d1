/*
 * Drives the mod's screens through host console lines as a player would: clicks at fixed GUI
 * coordinates, key presses, typed text and button presses. The results are checked through chat,
 * /bal, :inv and :screen dumps. It covers the Market and Trade Post, the Bank, a Treasury loan,
 * Contribution toward a server request, the admin item manager, and packets that reach the client.
 * search and concat build the line arrays, backdrops counts full-screen fills in a rendered frame,
 * and firstInt pulls numbers out of the dumps.
 */
package com.telretro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telretro.data.PlayerWealthData;
import com.telretro.network.packet.SyncSaleToastPacket;
import com.telretro.network.packet.SyncVersionPacket;
import com.telretro.request.ServerRequestManager;

import host.Out;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The blocks' and commands' screens, driven as a player would: open, click, type, confirm.
 * Positions are those the screens draw at the host's 960 x 540 GUI (read from :screen).
 */
class ScreenJobsTest extends HostTestBase {

    // Market screen (panel at 250,132): search box; the buy/sell popup's MAX and Confirm.
    private static final String SEARCH = ":click 300 160";
    /**
     * These hit areas belong to the Market's popup; the Trade Post's popup sits lower, at 525,262
     * and 440,306.
     */
    private static final String MK_MAX = ":click 525 260";
    private static final String MK_CONFIRM = ":click 440 302";

    /** Clicks the Market search box, clears it and types the query. */
    private String[] search(String query) {
        // Six backspaces clear the box only when the previous query was six characters or fewer,
        // as carrot is.
        return new String[] {SEARCH, ":key backspace", ":key backspace", ":key backspace", ":key backspace",
                ":key backspace", ":key backspace", ":type " + query};
    }

    private String[] concat(String[]... parts) {
        // Joins the arrays in the order given, so the search lines run before the lines that
        // follow them.
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }

    /** How often one frame of the open screen draws the backdrop, and with it the panel. */
    private static long backdrops() {
        // A fresh GuiGraphics records what it draws, so each frame is counted on its own.
        GuiGraphics g = new GuiGraphics();
        // The mouse at -1,-1 lies outside the screen, so nothing is drawn in its hover state.
        Minecraft.getInstance().screen.render(g, -1, -1, 0f);
        // Only fills that cover exactly the whole 960 x 540 GUI count, and a screen that layers
        // its backdrop twice would give 2.
        return g.drawn().stream().filter(new GuiGraphics.Fill(0, 0, 960, 540)::equals).count();
    }

    private static int firstInt(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // With no match the test fails and shows the whole text instead of throwing from m.group.
        assertTrue(m.find(), () -> "no match for " + regex + " in:\n" + text);
        return Integer.parseInt(m.group(1));
    }

    // ── Market block ─────────────────────────────────────────────────────────

    @Test
    void marketScreenBrowsesThenBuysAndSellsFromARow() {
        // Alex holds 5 bread for the sell step later in this test.
        String opened = out(":join Alex", ":give Alex minecraft:bread 5",
                ":place telretro:market_block 1 64 0", ":use 1 64 0", ":screen");
        assertContains(opened, "[screen] Market MarketScreen");
        assertContains(opened, "text \"$500\"");
        for (String tab : new String[] {"\"All\"", "\"Food\"", "\"Ores\"", "\"Mob Drops\"", "\"Trade Post\""})
            assertContains(opened, "button " + tab);
        assertContains(opened, "editbox \"Search\"");
        // The full catalogue under All spans ten pages, and > steps forward one page.
        assertContains(opened, "Page 1/10");
        assertContains(out(":press >", ":screen"), "Page 2/10");
        assertContains(out(":press Ores", ":screen"), "\"Raw Iron\"");
        run(":press All");

        // Buy: the Wheat row's Buy, MAX, Confirm.
        String before = out(concat(search("wheat"), new String[] {":screen"}));
        assertContains(before, "\"Wheat\"");
        assertContains(before, "Page 1/1");
        // The first row's price text is drawn at y 216, and after searching wheat that row is
        // Wheat.
        int priceBefore = firstInt(before, "text \"\\$(\\d+)\" at \\d+,216");
        String popup = out(":press Buy", MK_MAX, ":screen");
        assertContains(popup, "BUY: Wheat");
        // MAX fills in a quantity, and the popup's Total is what the purchase costs.
        int qty = firstInt(popup, "text \"x(\\d+)\"");
        int total = firstInt(popup, "Total: \\$(\\d+)");
        String after = out(MK_CONFIRM, ":inv Alex", "/bal", ":screen");
        assertContains(after, qty + " x Wheat");
        assertContains(after, "Your balance: " + (500 - total) + " EMD");
        assertContains(after, "text \"$" + (500 - total) + "\"");
        // Buying pushes the row's price above its value before the purchase.
        assertTrue(firstInt(after, "text \"\\$(\\d+)\" at \\d+,216") > priceBefore, after);

        // Sell: the Bread row's Sell sells what the inventory holds.
        String sold = out(concat(search("bread"), new String[] {":press Sell", MK_MAX, MK_CONFIRM, ":inv Alex"}));
        // MAX on a Sell popup takes the whole held amount, 5, and no bread is left afterwards.
        assertContains(sold, "Sold 5x Bread for");
        assertLacks(sold, "x Bread (minecraft:bread)");
    }

    @Test
    void marketScreenRefusesBuyingWithoutMoneyAndSellingWhatYouLack() {
        run(":join Alex", ":place telretro:market_block 1 64 0", ":use 1 64 0");
        // Alex holds no carrots, so Sell is refused at Confirm.
        String noItem = out(concat(search("carrot"), new String[] {":press Sell", MK_CONFIRM}));
        assertContains(noItem, "You don't have any Carrot.");

        // With 1 EMD even the default quantity that Confirm buys without MAX costs too much.
        String poor = out(concat(new String[] {"/setbal Alex 1"}, search("golden apple"),
                new String[] {":press Buy", MK_CONFIRM, ":inv Alex", "/bal"}));
        // Nothing is given and no money is taken; the balance stays at 1.
        assertContains(poor, "Insufficient funds! Need");
        assertLacks(poor, "Golden Apple (minecraft:golden_apple)");
        assertContains(poor, "Your balance: 1 EMD");
    }

    // ── Trade Post ───────────────────────────────────────────────────────────

    @Test
    void tradePostListsBuysAnotherPlayersListingAndDelists() {
        // Bob's listing costs him a fee of 3% of 3 x 120 = 360, which is 10.8 and is charged as
        // 11.
        run(":join Alex", ":join Bob", ":as Bob", ":give Bob minecraft:diamond 3", "/tradelist diamond 3 120",
                ":as Alex", ":give Alex minecraft:diamond 5",
                ":place telretro:market_block 1 64 0", ":use 1 64 0", ":press Trade Post");

        // + List from Inventory, pick the diamonds (hotbar slot 0), quantity 5 -> 2, price 100, List It.
        String listed = out(":press + List", ":click 405 222", ":click 443 290", ":click 443 290", ":click 443 290",
                ":key backspace", ":key backspace", ":key backspace", ":key backspace", ":type 100",
                ":click 470 394", ":screen", "/bal", ":inv Alex");
        // Fee 3% of 2 x 100 = 200 gives 6.
        assertContains(listed, "[Alex] [Trade Post] Listed 2x Diamond at $100/unit. Fee: $6 (3%).");
        // 500 - 6 = 494, and 3 of the 5 diamonds stay in the inventory.
        assertContains(listed, "Your balance: 494 EMD");
        assertContains(listed, "3 x Diamond");
        assertContains(listed, "\" — Alex\"");
        assertContains(listed, "button \"Delist\"");
        assertContains(listed, "\" — Bob\"");

        // Bob's row: Buy, MAX, Confirm.
        String bought = out(":press Buy", ":click 525 262", ":click 440 306", ":as Bob", "/bal", ":as Alex");
        // Alex's own row shows Delist instead of Buy, so the only Buy button is Bob's, and MAX
        // takes all 3.
        assertContains(bought, "[Alex] [Trade Post] Purchased 3x Diamond from Bob for $360.");
        assertContains(bought, "[Bob] [Trade Post] Alex bought your Diamond listing for $360.");
        // 500 - 11 fee + 360 sale = 849.
        assertContains(bought, "[Bob] Your balance: " + (500 - 11 + 360) + " EMD");

        // Delist hands the 2 diamonds straight back, so Alex holds 3 + 2 = 5, unlike /tradeclear,
        // which sends them to the Bank.
        String delisted = out(":press Delist", ":inv Alex", ":screen");
        assertContains(delisted, "Listing cancelled. Diamond returned to your inventory.");
        assertContains(delisted, "5 x Diamond");
        // Bob's listing is sold out and Alex's has been delisted, so both rows are gone.
        assertContains(delisted, "No listings yet.");

        // The bought diamonds wait in Alex's Bank.
        String bank = out(":key escape", ":place telretro:bank_block 2 64 0", ":use 2 64 0", ":screen");
        // Items bought on the Trade Post go to the buyer's Bank as a pending item, not into the
        // inventory.
        assertContains(bank, "Pending Items (1)");
        assertContains(bank, "Diamond x3");
    }

    @Test
    void partOfAListingBoughtWhileTheSellersBankIsFullLeavesTheRestListed() {
        run(":join Alex", ":join Bob", ":as Bob", ":give Bob minecraft:diamond 3", "/tradelist diamond 3 120");
        // The pending queue is filled to MAX_PENDING_ITEMS with dirt, so Bob's Bank can take no
        // more.
        PlayerWealthData wealth = PlayerWealthData.get(host.server());
        for (int i = 0; i < PlayerWealthData.MAX_PENDING_ITEMS; i++)
            wealth.addPendingItem(host.player("Bob").getUUID(), new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:dirt"))));

        // Bob's row: Buy, Confirm (one).
        String bought = out(":as Alex", ":place telretro:market_block 1 64 0", ":use 1 64 0", ":press Trade Post",
                ":press Buy", ":click 440 306", "/tradelistings");
        // Confirm without MAX buys a single diamond.
        assertContains(bought, "[Alex] [Trade Post] Purchased 1x Diamond from Bob for $120.");
        // The seller is told that the unsold 2 of the 3 remain listed.
        assertContains(bought, "[Bob] [Trade Post] Your Bank is full — 2x Diamond remainder stays listed.");
        // The listing has shrunk from 3 to 2 and keeps its price of 120.
        assertContains(bought, "- Bob: 2x Diamond at $120/u");
    }

    @Test
    void uemOpensTheMarketScreenAndItStaysOpen() {
        // :tick 5 runs a few server ticks, so the screen has to stay open across them.
        String shown = out(":join Alex", "/uem", ":tick 5", ":screen");
        assertContains(shown, "[screen] Market MarketScreen");
        assertContains(shown, "text \"MARKET\"");
        assertContains(shown, "button \"Trade Post\"");
    }

    // ── Bank ─────────────────────────────────────────────────────────────────

    @Test
    void bankShowsBalanceHistoryTransfersAndHandsOutPendingItems() {
        // /tradeclear returns the listed diamonds to Alex as a pending item.
        run(":join Alex", ":join Bob", ":as Alex", ":give Alex minecraft:diamond 2",
                "/tradelist diamond 2 150", "/tradeclear");
        // The balance is 500 - 9, the fee on 2 x 150 = 300, and the cleared diamonds wait as
        // pending.
        String opened = out(":place telretro:bank_block 2 64 0", ":use 2 64 0", ":screen");
        // The Bank screen draws exactly one backdrop per frame.
        assertEquals(1, backdrops());
        assertContains(opened, "Balance: 491 EMD");
        assertContains(opened, "Listing fee: 2x Diamond");
        assertContains(opened, "Pending Items (1)");
        assertContains(opened, "Diamond x2");

        // Take moves the pending item into the inventory, and the Pending Items section disappears
        // once it is empty.
        String taken = out(":press Take", ":inv Alex", ":screen");
        assertContains(taken, "2 x Diamond");
        assertLacks(taken, "Pending Items");

        // Zero is not sent (no confirmation); an unknown player is refused by the server.
        String zero = out(":click 370 331", ":type Zed", ":click 470 331", ":type 0", ":press Send", ":screen");
        // The field at 370,331 takes the name and the one at 470,331 the amount; 0 brings up no
        // confirmation.
        assertLacks(zero, "Send 0 EMD");
        // The backspace removes the 0, and 440,282 is the confirmation's button; the name is
        // checked by the server only after that.
        String unknown = out(":click 470 331", ":key backspace", ":type 100", ":press Send", ":click 440 282");
        assertContains(unknown, "Player 'Zed' is not online.");

        // Three backspaces clear Zed before Bob is typed.
        String sent = out(":click 370 331", ":key backspace", ":key backspace", ":key backspace", ":type Bob",
                ":click 470 331", ":type 100", ":press Send", ":click 440 282", ":screen", ":as Bob", "/bal");
        assertContains(sent, "[Alex] Sent 100 EMD to Bob.");
        // 491 - 100 = 391, and the payment appears in the history.
        assertContains(sent, "Balance: 391 EMD");
        assertContains(sent, "Sent to Bob");
        assertContains(sent, "[Bob] Your balance: 600 EMD");
    }

    // ── Treasury ─────────────────────────────────────────────────────────────

    @Test
    void treasuryLoanIsAppliedForRepaidAndItsCollateralCollected() {
        // The pledge steps below rely on the diamonds sitting in hotbar slot 0.
        run(":join Alex", ":give Alex minecraft:diamond 5", ":place telretro:treasury_block 2 64 0", ":use 2 64 0");
        // Amount -300 (500 -> 200), 3 days, Variable, Collateral ON, Select Items, the diamonds, 5 -> 4, Done.
        String pledged = out(":click 410 218", ":click 390 254", ":click 500 281", ":click 430 310",
                ":click 540 310", ":click 405 220", ":click 550 270", ":screen", ":click 480 390");
        // Four of the five diamonds are pledged.
        assertContains(pledged, "4x Diamond");
        // The second click at 480,390 submits the application, and 400,158 switches the view to
        // the loan's status.
        String applied = out(":click 480 390", ":inv Alex", ":click 400 158", ":screen");
        assertContains(applied, "Loan application submitted for $200.");
        assertContains(applied, "1 x Diamond");
        assertContains(applied, "PENDING APPROVAL");
        // The status line holds the amount, the rate type, the term and the collateral flag.
        assertContains(applied, "$200 | Variable | 3d term [Collateral]");

        // Approval and payout come from the server tick within 25 ticks.
        assertContains(out(":tick 25"), "Loan of $200 approved and disbursed.");
        String active = out(":screen");
        assertContains(active, "ACTIVE");
        assertContains(active, "Outstanding: $200");

        // 560,210 is Pay $100: 200 - 100 leaves 100.
        String paid = out(":click 560 210", ":screen");
        assertContains(paid, "Repaid $100.");
        assertContains(paid, "Outstanding: $100");
        // Where the Pay Full and Pay $100 hit areas meet: one repayment.
        String full = out(":click 560 203", ":click 480 158", ":screen", "/bal");
        // The fully repaid loan returns the collateral to be collected rather than straight into
        // the inventory.
        assertContains(full, "Loan fully repaid! Collateral returned");
        assertLacks(full, "Loan not found.");
        assertContains(full, "Collect (1)");
        assertContains(full, "\"Diamond\"");
        assertContains(full, "\"x4\"");
        // 500 + 200 paid out - 100 - 100 repaid = 500.
        assertContains(full, "Your balance: 500 EMD");

        // Collecting adds the 4 diamonds to the 1 left, giving 5, and empties the collect list.
        String collected = out(":click 650 200", ":inv Alex", ":screen");
        assertContains(collected, "5 x Diamond");
        assertContains(collected, "No collateral to collect.");
    }

    // ── Contribution ─────────────────────────────────────────────────────────

    @Test
    void contributionTakesUpToTheQuotaWhileARequestIsOpen() {
        // With no active request, using the block opens no screen and sends only the message.
        String closed = out(":join Alex", ":place telretro:contribution_block 1 64 0", ":use 1 64 0", ":screen");
        assertContains(closed, "No active server request right now.");
        assertContains(closed, "no screen open");

        // One tick after Bob joins, a request is open; its item and quota are read from the
        // manager, not from the screen.
        run(":join Bob", ":tick 1", ":as Alex");
        ServerRequestManager request = ServerRequestManager.get(host.server());
        assertTrue(request.isRequestActive());
        String item = request.getRequestItemId();
        // Quota minus one is handed over first so that the last step can overshoot the quota.
        int quota = request.getRequestQty();

        // All but one of the quota through Contribute, stack by stack (inventory slot i is menu slot 28 + i
        // on the hotbar, i - 8 above it).
        run(":give Alex " + item + " " + (quota - 1), ":use 1 64 0");
        // The Contribution screen draws exactly one backdrop per frame.
        assertEquals(1, backdrops());
        // Each stack is moved in turn, by its inventory slot number.
        List<String> stacks = run(":inv Alex").stream().filter(l -> l.startsWith("[inv Alex] slot ")).toList();
        String contributed = "";
        for (String stack : stacks) {
            int slot = firstInt(stack, "slot (\\d+):");
            // The stack goes to the menu slot that holds it, then into slot 0, the contribution
            // slot, then Contribute.
            contributed = out(":slot " + (slot < 9 ? 28 + slot : slot - 8), ":slot 0", ":press Contribute");
            assertContains(contributed, "[Exchange] Contributed");
        }
        // After the last stack the progress reads quota - 1 out of quota.
        assertContains(contributed, " - " + (quota - 1) + "/" + quota);
        assertLacks(out(":inv Alex"), "[inv Alex]");

        // Three more, left in the slot when the screen closes: one is taken, two come back.
        String last = out(":give Alex " + item + " 3", ":slot 28", ":slot 0", ":key escape", ":inv Alex", ":screen");
        // Closing the screen with 3 in slot 0 takes only the 1 still needed and returns the other
        // 2.
        assertContains(last, "Contributed 1. 2 returned (quota met).");
        // The 2 returned come back to inventory slot 0.
        assertContains(last, "[inv Alex] slot 0: 2 x");
        assertContains(last, "no screen open");
        // Meeting the quota removes the request's boss bar.
        assertContains(last, "[bossbar] Alex: removed");
    }

    // ── Item Manager ─────────────────────────────────────────────────────────

    @Test
    void itemManagerAddsUpdatesAndTogglesAnItem() {
        // A client whose locale writes decimals with a comma still sends commands the server reads.
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma, so this checks that the numbers the screen
        // sends still parse on the server.
        Locale.setDefault(Locale.GERMANY);
        try {
            itemManager();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void itemManager() {
        // The admin screen lists unregistered and active items in separate sections.
        String opened = out(":join Alex", "/marketitem gui", ":screen");
        assertContains(opened, "AdminItemScreen");
        assertContains(opened, "Unregistered (");
        assertContains(opened, "Active (");

        // Search cactus, pick the row, Add to Market.
        String added = out(":type cactus", ":click 270 177", ":click 500 404", ":screen");
        // Typing cactus filters the list, 270,177 picks the row and 500,404 adds the item, with a
        // price of $15 and category MOB_DROP.
        assertContains(added, "[Market] Added Cactus (minecraft:cactus)");
        // A newly added item is custom and switched on.
        assertContains(added, "Price: $15");
        assertContains(added, "Custom | [ON]");
        assertContains(added, "\"Update\"");

        // +10, Update.
        assertContains(out(":click 640 232", ":click 500 404"), "Added Cactus (minecraft:cactus) | Cat: MOB_DROP | Price: $25");

        // The same button at 620,404 switches the item off and then back on, and its label flips
        // to Enable.
        String disabled = out(":click 620 404", ":screen");
        assertContains(disabled, "[Alex] [OFF] minecraft:cactus");
        assertContains(disabled, "\"Enable\"");
        assertContains(out(":click 620 404"), "[Alex] [ON] minecraft:cactus");
    }

    // ── Client notices ───────────────────────────────────────────────────────

    @Test
    void saleToastAndVersionMismatchReachTheLocalPlayer() {
        // The client and server versions match when the player joins.
        assertLacks(out(":join Alex"), "Version mismatch");

        // This sale notice brings up a toast and plays the mod's sale sound.
        PacketDistributor.sendToPlayer(host.player("Alex"), new SyncSaleToastPacket("Diamond", 3, 360, true));
        PacketDistributor.sendToPlayer(host.player("Alex"), new SyncVersionPacket("0.0.1"));
        String shown = String.join("\n", Out.drain());
        assertContains(shown, "[toast] Listing Sold! — 3x Diamond — $360");
        assertContains(shown, "[sound] telretro:sale_ding");
        // A server version other than the client's 1.0.0 is reported with both numbers.
        assertContains(shown, "Version mismatch! Server is running 0.0.1, you have 1.0.0");
    }
}
