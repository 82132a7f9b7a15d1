/*
 * Runs the chat commands through the host's console and checks their replies, balances, listings
 * and prices. This covers payments, admin-only commands, market prices and supply, events and
 * feature toggles, Trade Post listings, custom market items, the season reset, argument
 * suggestions and what a restart keeps. Each test starts from a fresh world in which a joining
 * player has 500 EMD.
 */
package com.telretro;

import org.junit.jupiter.api.Test;

/** The chat commands, run from the console as players type them. */
class CommandJobsTest extends HostTestBase {

    @Test
    void balanceAndPayments() {
        // Alex's own pay, an offline name and an amount beyond the balance are each refused, and
        // only the first /pay moves money: Alex 500 - 100 = 400 and Bob 500 + 100 = 600.
        String out = out(":join Alex", ":join Bob", ":as Alex", "/bal", "/balance", "/pay Bob 100",
                "/pay Alex 5", "/pay Zed 5", "/pay Bob 999999", "/balanceof Bob", "/setbal Bob 42");
        assertContains(out, "[Alex] Your balance: 500 EMD");
        assertContains(out, "[Alex] Sent 100 EMD to Bob.");
        assertContains(out, "[Bob] Alex sent you 100 EMD.");
        // Paying yourself is refused before the online check or the funds check can give any other
        // reply.
        assertContains(out, "[Alex] Cannot pay yourself.");
        assertContains(out, "[Alex] Player 'Zed' is not online.");
        assertContains(out, "[Alex] Insufficient funds.");
        // Alex can run the admin /balanceof and /setbal, while Bob is refused them further down.
        assertContains(out, "[Alex] Bob's balance: 600 EMD");
        assertContains(out, "[Bob] Your balance has been set to 42 EMD.");
        // The refused payments left nothing behind: Alex keeps 500 - 100.
        assertContains(out(":as Alex", "/bal"), "Your balance: 400 EMD");

        // Bob joined at op level 0: the admin commands are not there for him.
        String refused = out(":as Bob", "/setbal Bob 9999", "/balanceof Alex", "/bal");
        // For Bob the admin commands do not exist at all, so the reply is the parser's
        // unknown-command reply and not a permission message.
        assertContains(refused, "[Bob] Unknown or incomplete command");
        // 42 and not 9999 shows that the refused /setbal changed nothing.
        assertContains(refused, "[Bob] Your balance: 42 EMD");
    }

    @Test
    void marketPricesSupplyAndDrift() {
        // /marketprices with a category shows only that tab, so an ore is listed and a food is
        // not.
        String out = out(":join Alex", "/marketprices ore", "/supplyget diamond",
                "/supplyset diamond 5.0", "/supplyset diamond 2.0", "/supplyget diamond", "/marketprice diamond",
                "/marketdrift");
        assertContains(out, "--- Market Prices ---");
        assertContains(out, "Iron Ingot");
        assertLacks(out, "Wheat");
        // supplyget prints three decimals and starts at 1.000 for an untouched item.
        assertContains(out, "Supply for minecraft:diamond: 1.000");
        // The supply argument is bounded at 4.0, so 5.0 is rejected by the argument parser and the
        // supply stays unchanged.
        assertContains(out, "Double must not be more than 4.0, found 5.0");
        assertContains(out, "Supply for minecraft:diamond: 2.000");
        assertContains(out, "--- Diamond ---");
        // /marketprice shows the same supply with two decimals.
        assertContains(out, "Supply: 2.00");
        assertContains(out, "Drift tick applied.");
    }

    @Test
    void marketEventsAndToggles() {
        // Alex runs everything, and Bob's lines prove that the event start and the clear are
        // broadcast to the other players too.
        String out = out(":join Alex", ":join Bob", ":as Alex", "/marketevent gold_rush", "/marketevent nope",
                "/marketevent list", "/marketevent clear", "/markettoggle events off",
                "/markettoggle requests off", "/markettoggle bogus on", "/markettoggle");
        assertContains(out, "[Bob] [Market] Gold rush fever!");
        assertContains(out, "Unknown event: \"nope\"");
        assertContains(out, "Available events:");
        assertContains(out, "[Bob] [Market] The market has returned to normal.");
        assertContains(out, "[Alex] [OFF] Market events");
        assertContains(out, "[Alex] [OFF] Server requests");
        assertContains(out, "Unknown feature: bogus");
        // /markettoggle with no argument lists each feature with its key in parentheses, here
        // after the two switches above.
        assertContains(out, "[OFF] Market events (events)");
        assertContains(out, "[OFF] Server requests (requests)");
        // A feature nobody switched stays ON, and the bogus toggle changed nothing.
        assertContains(out, "[ON]  System auto-buy (systembuy)");
    }

    @Test
    void tradePostListingsAndClear() {
        // With listing creation off, the refusal comes before any check on the inventory.
        String off = out(":join Alex", "/markettoggle listingcreation off", "/tradelist diamond 5 120",
                "/markettoggle listingcreation on");
        assertContains(off, "[Alex] [Trade Post] Listing creation is currently disabled.");

        // The first /tradelist runs before Alex holds any diamonds, so only the second one
        // succeeds.
        String out = out("/tradelist diamond 5 120", ":give Alex minecraft:diamond 5",
                "/tradelist diamond 5 120", ":inv Alex", "/bal", "/tradelistings");
        assertContains(out, "You only have 0x Diamond");
        // Fee 3% of 5 x 120 = 600 gives 18.
        assertContains(out, "Listed 5x Diamond at $120/unit. Fee: $18.");
        // No inventory line at all: the listed diamonds were taken from Alex.
        assertLacks(out, "[inv Alex]");
        // 500 - 18 fee = 482.
        assertContains(out, "Your balance: 482 EMD");
        assertContains(out, "- Alex: 5x Diamond at $120/u");

        // /tradeclear sends the listed items to the seller's Bank and not to the inventory, so the
        // Bank screen is opened to check them.
        out = out("/tradeclear", "/tradelistings", ":place telretro:bank_block 1 64 0", ":use 1 64 0", ":screen");
        assertContains(out, "Cleared 1 listing(s). Items returned to sellers.");
        assertContains(out, "No active listings.");
        // One pending entry holds the whole listing of 5 diamonds.
        assertContains(out, "Pending Items (1)");
        assertContains(out, "Diamond x5");
    }

    @Test
    void marketItemManagement() {
        // guess and scan only report, and add takes a quoted registry id, a category and two
        // numbers.
        String out = out(":join Alex", "/marketitem guess arrow", "/marketitem scan 3",
                "/marketitem add \"minecraft:arrow\" mob_drop 7 0.5", "/marketprice arrow",
                "/marketitem toggle diamond off", "/marketprice diamond", "/marketitem list");
        assertContains(out, "[Market Guess] minecraft:arrow");
        assertContains(out, "[Market Scan] Found");
        assertContains(out, "Added Arrow (minecraft:arrow)");
        assertContains(out, "--- Arrow ---");
        // A disabled item is unknown to /marketprice but still shows in /marketitem list below.
        assertContains(out, "Unknown item: diamond");
        assertContains(out, "minecraft:arrow");
        // minecraft:diamond is still listed even though it is switched off.
        assertContains(out, "minecraft:diamond");

        out = out("/marketitem remove arrow", "/marketprice arrow", "/marketitem add \"minecraft:nope\" food 7 0.5",
                "/marketitem add \"minecraft:apple\" all 7 0.5", "/marketitem toggle diamond on", "/marketprice diamond");
        assertContains(out, "Unknown item: arrow");
        assertContains(out, "Item not found in registry: minecraft:nope");
        // ALL is the catch-all tab of ItemCategory and is refused as an item's own category.
        assertContains(out, "Cannot use ALL as category.");
        assertContains(out, "--- Diamond ---");

        // An item of another namespace is removed by its quoted id.
        out = out("/marketitem add \"telretro:bank_block\" ore 40 1.0", "/marketitem remove \"telretro:bank_block\"");
        assertContains(out, "Removed custom item: telretro:bank_block");
    }

    @Test
    void seasonResetNeedsConfirmation() {
        // The first /seasonreset, without confirm, only shows the standings, and the /bal after it
        // still reads 900.
        String out = out(":join Alex", "/setbal Alex 900", "/seasonreset", "/bal", "/seasonreset confirm", "/bal");
        assertContains(out, "Your balance: 900 EMD");
        // The standings line shows the rank, the name and the balance.
        assertContains(out, "#1 Alex — $900");
        assertContains(out, "Balances, listings, and prices reset.");
        // After the confirmed reset the balance is back to the 500 that a joining player starts
        // with.
        assertContains(out, "Your balance: 500 EMD");
    }

    @Test
    void itemArgumentsComplete() {
        // Suggestions for item arguments are the path without the minecraft: namespace.
        assertContains(out(":join Alex", ":suggest tradelist dia"), "[suggest] diamond");
        String out = out(":suggest marketprice iron_i");
        assertContains(out, "[suggest] iron_ingot");
        // Suggestions filter by the typed prefix, so iron_i excludes diamond.
        assertLacks(out, "diamond");
    }

    @Test
    void restartKeepsBalancesTransactionsAndListings() {
        // This leaves Alex at 500 - 100 paid - 18 fee = 382, plus one open listing, before the
        // server restarts on the same world folder.
        run(":join Alex", ":join Bob", ":as Alex", "/pay Bob 100", ":give Alex minecraft:diamond 5",
                "/tradelist diamond 5 120");
        restart();
        String out = out(":join Alex", "/bal", "/tradelistings", ":place telretro:bank_block 1 64 0",
                ":use 1 64 0", ":screen");
        // The balance, the listing and both Bank history entries (the payment and the listing fee)
        // are read back from the saved world.
        assertContains(out, "Your balance: 382 EMD");
        assertContains(out, "- Alex: 5x Diamond at $120/u");
        assertContains(out, "Sent to Bob");
        assertContains(out, "Listing fee: 5x Diamond");
    }
}
