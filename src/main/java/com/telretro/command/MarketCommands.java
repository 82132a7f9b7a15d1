/*
 * Registers the economy's chat commands with Brigadier and implements each one as a static handler
 * that reads and writes server-wide saved data (player wealth, market prices and toggles, player
 * listings, loans) fetched per call through their get(server) accessors. Most handlers check their
 * input, change the data, then answer with sendSuccess or sendFailure. Handlers that change
 * listings or loans afterwards push the new state to clients with syncToAll, syncToPlayer or
 * packets, so that call must follow the change. Admin commands are gated by permission level 2 in
 * the command tree, so their handlers do not check permission again.
 */
package com.telretro.command;

import com.telretro.block.entity.MarketBlockEntity;
import com.telretro.data.LoanApplication;
import com.telretro.data.LoanData;
import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListing;
import com.telretro.data.PlayerListingData;
import com.telretro.data.PlayerWealthData;
import com.telretro.data.Transaction;
import com.telretro.market.ItemCategory;
import com.telretro.market.MarketEventManager;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.packet.SyncBalancePacket;
import com.telretro.network.packet.SyncMarketDataPacket;
import com.telretro.registry.ModBlocks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All members are static, and the class keeps no state of its own besides the two constant tables
 * ITEM_SUGGESTIONS and TOGGLE_LABELS; every call works on the saved data of the server it is
 * given.
 */
public class MarketCommands {

    /**
     * Tab completion for item arguments, evaluated each time the client asks, so it follows the
     * current active item list. It offers the path after the colon rather than the full id,
     * because a word argument cannot hold ':'; for example typing "dia" offers "diamond" for
     * minecraft:diamond, and for any other item whose path or display name contains "dia".
     */
    private static final SuggestionProvider<CommandSourceStack> ITEM_SUGGESTIONS = (ctx, builder) -> {
        // Lower-cased so the match ignores the case of what was typed; an empty remainder is
        // contained in every string, so an empty argument offers every active item.
        String partial = builder.getRemaining().toLowerCase();
        for (MarketItem item : MarketRegistry.getActiveItems()) {
            // split(":")[1] keeps only the segment after the first colon; an id without a colon is
            // offered whole.
            String suffix = item.getItemId().contains(":")
                    ? item.getItemId().split(":")[1]
                    : item.getItemId();
            // The path is compared as stored while the display name is lower-cased first, so a
            // path with upper-case letters would not match lower-case input.
            if (suffix.contains(partial) || item.getDisplayName().toLowerCase().contains(partial)) {
                builder.suggest(suffix);
            }
        }
        // Completes the suggestions at once; nothing here is computed asynchronously.
        return builder.buildFuture();
    };

    /**
     * Each dispatcher.register adds one root literal. A requires(hasPermission(2)) on a node hides
     * it from tab completion and rejects it for sources below level 2, before any handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /uem opens the market screen for the calling player; see openMarketGui.
        dispatcher.register(Commands.literal("uem")
            .executes(ctx -> openMarketGui(ctx.getSource())));

        // /bal and /balance are two roots for the same handler.
        dispatcher.register(Commands.literal("bal")
                .executes(ctx -> balance(ctx.getSource())));
        dispatcher.register(Commands.literal("balance")
                .executes(ctx -> balance(ctx.getSource())));

        // longArg(1) makes the parser reject zero and negative amounts, so pay only ever receives
        // amount ≥ 1.
        dispatcher.register(Commands.literal("pay")
                .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                .executes(ctx -> pay(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        LongArgumentType.getLong(ctx, "amount"))))));

        // Admin read of another online player's balance.
        dispatcher.register(Commands.literal("balanceof")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> balanceOf(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player")))));

        // longArg(0) allows setting a balance to exactly zero but rejects negatives before setBal
        // runs.
        dispatcher.register(Commands.literal("setbal")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                .executes(ctx -> setBal(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        LongArgumentType.getLong(ctx, "amount"))))));

        // With no argument this lists events; with a word, marketEvent first handles the reserved
        // words "clear" and "list", then forces the named event.
        dispatcher.register(Commands.literal("marketevent")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("event", StringArgumentType.word())
                .executes(ctx -> marketEvent(ctx.getSource(),
                        StringArgumentType.getString(ctx, "event"))))
                .executes(ctx -> marketEventList(ctx.getSource())));

        // Runs one price drift step on demand instead of waiting for it to happen on its own.
        dispatcher.register(Commands.literal("marketdrift")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> marketDrift(ctx.getSource())));

        // With no argument the category is passed as "ALL", which marketPrices treats as no
        // filter.
        dispatcher.register(Commands.literal("marketprices")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("category", StringArgumentType.word())
                .executes(ctx -> marketPrices(ctx.getSource(), StringArgumentType.getString(ctx, "category"))))
                .executes(ctx -> marketPrices(ctx.getSource(), "ALL")));

        // The suggested feature words are the same as the TOGGLE_LABELS keys; a word not on the
        // list still parses and is then rejected by marketToggle.
        dispatcher.register(Commands.literal("markettoggle")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("feature", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // This array, TOGGLE_LABELS and the states map in marketToggleList each name
                    // the features, so adding a feature means editing all three.
                    for (String f : new String[]{"systembuy", "events", "listingcreation", "marketaccess", "loanlockout", "morningreport", "expirynotify", "tradepostbroadcast", "pricewarning", "requests"}) builder.suggest(f);
                    return builder.buildFuture();
                })
                .then(Commands.literal("on").executes(ctx -> marketToggle(ctx.getSource(), StringArgumentType.getString(ctx, "feature"), true)))
                .then(Commands.literal("off").executes(ctx -> marketToggle(ctx.getSource(), StringArgumentType.getString(ctx, "feature"), false)))));

        // Registering the same literal again merges into the existing markettoggle node in
        // Brigadier, adding the bare form that lists all toggles; the feature branch registered
        // above is kept.
        dispatcher.register(Commands.literal("markettoggle")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> marketToggleList(ctx.getSource())));

        // No permission requirement, so any player can query one item's price breakdown.
        dispatcher.register(Commands.literal("marketprice")
                .then(Commands.argument("item", StringArgumentType.word())
                .suggests(ITEM_SUGGESTIONS)
                .executes(ctx -> marketPrice(ctx.getSource(), StringArgumentType.getString(ctx, "item")))));

        // The parser limits supply to 0.05–4.0. A word cannot hold ':', so the item is a path in
        // the "minecraft:" namespace, as supply is stored under full ids.
        dispatcher.register(Commands.literal("supplyset")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("item", StringArgumentType.word())
                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.05, 4.0))
                .executes(ctx -> {
                    String itemId = "minecraft:" + StringArgumentType.getString(ctx, "item");
                    double amount = DoubleArgumentType.getDouble(ctx, "amount");
                    // Writes go to the shared price data object, so the new supply is what later
                    // price reads see.
                    com.telretro.data.MarketPriceData data =
                            com.telretro.data.MarketPriceData.get(ctx.getSource().getServer());
                    // Nothing here checks that the item is on the market, so any path under
                    // "minecraft:" can be given a supply value.
                    data.setSupply(itemId, amount);
                    // The true flag also reports the change to other operators and the server log;
                    // read-only replies elsewhere pass false.
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("§aSet supply of §f" + itemId +
                                    " §ato §f" + String.format("%.2f", amount)), true);
                    return 1;
                }))));

        // Readable by any player: it prints the stored supply for "minecraft:" plus the word, to
        // three decimals.
        dispatcher.register(Commands.literal("supplyget")
                .then(Commands.argument("item", StringArgumentType.word())
                .executes(ctx -> {
                    String itemId = "minecraft:" + StringArgumentType.getString(ctx, "item");
                    com.telretro.data.MarketPriceData data =
                            com.telretro.data.MarketPriceData.get(ctx.getSource().getServer());
                    double supply = data.getSupply(itemId);
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("§eSupply for §f" + itemId + "§e: §f" + String.format("%.3f", supply)), false);
                    return 1;
                })));

        // /tradelist <item_presubstring> <qty> <price_per_unit>
        // Searches by full item ID first, then by short name, then display name
        dispatcher.register(Commands.literal("tradelist")
                .then(Commands.argument("item", StringArgumentType.word())
                .suggests(ITEM_SUGGESTIONS)
                .then(Commands.argument("qty", IntegerArgumentType.integer(1, 64))
                .then(Commands.argument("price", LongArgumentType.longArg(1))
                .executes(ctx -> tradelist(ctx.getSource(),
                        StringArgumentType.getString(ctx, "item"),
                        IntegerArgumentType.getInteger(ctx, "qty"),
                        LongArgumentType.getLong(ctx, "price")))))));

        // Admin only: empties the whole Trade Post and gives every listed stack back to its
        // seller.
        dispatcher.register(Commands.literal("tradeclear")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> tradeClear(ctx.getSource())));

        // Any player can list the active Trade Post listings; see tradeListings.
        dispatcher.register(Commands.literal("tradelistings")
                .executes(ctx -> tradeListings(ctx.getSource())));

        // /loanstatus — player sees own loans; /loanstatusof <player> — admin sees any
        dispatcher.register(Commands.literal("loanstatus")
                .executes(ctx -> loanStatus(ctx.getSource())));

        // Admin counterpart of /loanstatus for a named online player.
        dispatcher.register(Commands.literal("loanstatusof")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> loanStatusOf(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player")))));


        // /seasonreset confirm — announces leaderboard, clears listings, returns collateral, resets prices and balances
        dispatcher.register(Commands.literal("seasonreset")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("confirm")
                .executes(ctx -> seasonReset(ctx.getSource()))));

        // /loanrepay <amount> — repay outstanding loan balance
        dispatcher.register(Commands.literal("loanrepay")
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                .executes(ctx -> loanRepay(ctx.getSource(),
                        LongArgumentType.getLong(ctx, "amount")))));

        // /loandebt [player] — view decayed debt + cooldown status
        // /loandebt clear <player> — admin: wipe debt for a player
        dispatcher.register(Commands.literal("loandebt")
                .executes(ctx -> loanDebt(ctx.getSource(), null))
                .then(Commands.argument("player", StringArgumentType.word())
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> loanDebt(ctx.getSource(), StringArgumentType.getString(ctx, "player"))))
                .then(Commands.literal("clear")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> loanDebtClear(ctx.getSource(), StringArgumentType.getString(ctx, "player"))))));

        // /loancooldown [clear <player>] — view or reset cooldown
        dispatcher.register(Commands.literal("loancooldown")
                .executes(ctx -> loanCooldown(ctx.getSource(), null))
                .then(Commands.literal("clear")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> loanCooldownClear(ctx.getSource(), StringArgumentType.getString(ctx, "player"))))));

        // /loanforce approve <player> — force-approve all pending loans for player
        // /loanforce deny <player> — force-deny all pending loans for player
        dispatcher.register(Commands.literal("loanforce")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("approve")
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> loanForce(ctx.getSource(), StringArgumentType.getString(ctx, "player"), true))))
                .then(Commands.literal("deny")
                .then(Commands.argument("player", StringArgumentType.word())
                .executes(ctx -> loanForce(ctx.getSource(), StringArgumentType.getString(ctx, "player"), false)))));

        // /marketitem — manage custom and override market items
        dispatcher.register(Commands.literal("marketitem")
                .requires(src -> src.hasPermission(2))
                // /marketitem add <id> <category> <price> <volatility>
                .then(Commands.literal("add")
                .then(Commands.argument("id", StringArgumentType.string())
                .then(Commands.argument("category", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Suggests every category except ALL, in lower case; marketItemAdd upper-cases
                    // the word before valueOf, so any case parses, and it also rejects ALL itself.
                    for (ItemCategory c : ItemCategory.values()) if (c != ItemCategory.ALL) builder.suggest(c.name().toLowerCase());
                    // Returns the completed suggestions at once.
                    return builder.buildFuture();
                })
                .then(Commands.argument("price", DoubleArgumentType.doubleArg(1.0))
                .then(Commands.argument("volatility", DoubleArgumentType.doubleArg(0.1, 3.0))
                .executes(ctx -> marketItemAdd(ctx.getSource(),
                    StringArgumentType.getString(ctx, "id"),
                    StringArgumentType.getString(ctx, "category"),
                    DoubleArgumentType.getDouble(ctx, "price"),
                    DoubleArgumentType.getDouble(ctx, "volatility"))))))))
                // /marketitem remove <id>
                .then(Commands.literal("remove")
                .then(Commands.argument("id", StringArgumentType.string())
                .executes(ctx -> marketItemRemove(ctx.getSource(),
                    StringArgumentType.getString(ctx, "id")))))
                // /marketitem toggle <id> on|off
                .then(Commands.literal("toggle")
                .then(Commands.argument("id", StringArgumentType.string())
                .then(Commands.literal("on")
                    .executes(ctx -> marketItemToggle(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true)))
                .then(Commands.literal("off")
                    .executes(ctx -> marketItemToggle(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false)))))
                // /marketitem scan [limit]
                .then(Commands.literal("scan")
                .executes(ctx -> marketItemScan(ctx.getSource(), 20))
                .then(Commands.argument("limit", IntegerArgumentType.integer(1, 200))
                .executes(ctx -> marketItemScan(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "limit")))))
                // /marketitem guess <id>
                .then(Commands.literal("guess")
                .then(Commands.argument("id", StringArgumentType.string())
                .executes(ctx -> marketItemGuess(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                // /marketitem list
                .then(Commands.literal("list")
                .executes(ctx -> marketItemList(ctx.getSource())))
                // /marketitem gui
                .then(Commands.literal("gui")
                .executes(ctx -> openAdminGui(ctx.getSource()))));

        // Admin only: reports the risk score a loan of the given amount would get, without
        // creating any application.
        dispatcher.register(Commands.literal("loanrisk")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                .executes(ctx -> loanRisk(ctx.getSource(),
                    StringArgumentType.getString(ctx, "player"),
                    LongArgumentType.getLong(ctx, "amount"))))));
    }

    // ── Trade Post ────────────────────────────────────────────────────────────

    /** /tradelist <item> <qty> <price_per_unit>
     *  Accepts full item ID (minecraft:diamond), bare name (diamond), or part of the display name (dia). */
    private static int tradelist(CommandSourceStack src, String itemArg, int qty, long pricePerUnit) {
        // Non-player sources such as the console make getPlayerOrException throw; that is turned
        // into a failure reply before anything is read or changed.
        ServerPlayer player;
        try { player = src.getPlayerOrException(); } catch (Exception e) {
            src.sendFailure(Component.literal("Must be a player.")); return 0;
        }
        // Listing creation toggle, as the Trade Post screen checks it
        if (!MarketPriceData.get(player.server).isListingCreationEnabled()) {
            src.sendFailure(Component.literal("§c[Trade Post] Listing creation is currently disabled."));
            return 0;
        }

        // Resolve item ID — try exact, then suffix match, then display name contains
        String resolvedId = null;
        // Bare names gain the "minecraft:" namespace, so "diamond" and "minecraft:diamond" both
        // try the exact id minecraft:diamond first.
        String arg = itemArg.contains(":") ? itemArg : "minecraft:" + itemArg;
        // Exact lookup by full id; only if it finds nothing does the fuzzy scan below run.
        Optional<MarketItem> byExact = MarketRegistry.getById(arg);
        if (byExact.isPresent()) {
            resolvedId = arg;
        } else {
            // Fallback scan over active items in registry order, stopping at the first whose path
            // equals the text ignoring case or whose display name contains it. A short fragment
            // such as "dia" therefore resolves to whichever matching item comes first, which may
            // not be the one the player means.
            String lower = itemArg.toLowerCase();
            for (MarketItem i : MarketRegistry.getActiveItems()) {
                String suffix = i.getItemId().contains(":") ? i.getItemId().split(":")[1] : i.getItemId();
                if (suffix.equalsIgnoreCase(lower) || i.getDisplayName().toLowerCase().contains(lower)) {
                    // Keeps the item's own full id, so items outside the minecraft namespace can
                    // still be listed by path or display name.
                    resolvedId = i.getItemId();
                    break;
                }
            }
        }
        // Reached when neither the exact id nor the scan found anything; nothing has been changed
        // yet.
        if (resolvedId == null) {
            src.sendFailure(Component.literal("§c[Trade Post] Unknown item '" + itemArg + "'. Use tab to see available items."));
            return 0;
        }
        // A copy used from here on for the registry lookup and the listing record.
        String finalId = resolvedId;
        // Looked up again so that opt holds the MarketItem on both resolution paths; its display
        // name is used in every later message.
        Optional<MarketItem> opt = MarketRegistry.getById(finalId);
        if (opt.isEmpty()) {
            src.sendFailure(Component.literal("§c[Trade Post] That item is not on the market."));
            return 0;
        }

        PlayerListingData listingData = PlayerListingData.get(player.server);
        // The cap is checked before the fee or items are taken, so a rejected player loses
        // nothing.
        if (listingData.countByPlayer(player.getUUID()) >= PlayerListingData.MAX_LISTINGS_PER_PLAYER) {
            src.sendFailure(Component.literal("§c[Trade Post] You already have 10 active listings."));
            return 0;
        }

        // Listing fee: 3% of total listing value
        long totalValue = pricePerUnit * qty;
        // The fee is the total rounded to the nearest whole unit, with a floor of 1. With a rate
        // of 3%, 5 units at $10 make a total of 50 and a fee of round(1.5) = 2; a total of 10
        // gives round(0.3) = 0, raised to 1.
        long fee = Math.max(1, Math.round(totalValue * PlayerListingData.LISTING_FEE_RATE));
        PlayerWealthData wealthData = PlayerWealthData.get(player.server);
        // Only the fee is checked against the balance; the listing's value is not charged to the
        // seller.
        if (wealthData.getBalance(player.getUUID()) < fee) {
            src.sendFailure(Component.literal("§c[Trade Post] Listing fee is $" + fee + ". Insufficient funds."));
            return 0;
        }

        // Validate player inventory
        Item mcItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(finalId));
        // Fails before anything is removed from the inventory.
        if (mcItem == null) {
            src.sendFailure(Component.literal("§c[Trade Post] Item not found in registry."));
            return 0;
        }
        // Counts matching items across every slot the inventory container exposes, not only the
        // hotbar.
        int count = 0;
        // A one-item stack with the item's default components; the comparison below ignores count,
        // so it serves as the pattern for plain stacks.
        ItemStack plain = new ItemStack(mcItem);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = player.getInventory().getItem(i);
            // Only plain stacks match: the listing holds a plain stack, so renamed or enchanted
            // stacks would lose their data.
            if (ItemStack.isSameItemSameComponents(s, plain)) count += s.getCount();
        }
        // Checked before any removal, so a player short of items keeps the whole inventory and
        // pays no fee.
        if (count < qty) {
            src.sendFailure(Component.literal("§c[Trade Post] You only have " + count + "x " + opt.get().getDisplayName() + " in your inventory."));
            return 0;
        }

        // Deduct items (leave any qty that exceeds what we take)
        int remaining = qty;
        // Takes from slots in index order until qty is removed. For example, qty 40 with 20 in
        // slot 0 and 32 in slot 5 takes 20 and then 20, leaving 12 in slot 5. The count check
        // above ensures remaining reaches 0.
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            net.minecraft.world.item.ItemStack s = player.getInventory().getItem(i);
            if (ItemStack.isSameItemSameComponents(s, plain)) {
                int take = Math.min(remaining, s.getCount());
                // shrink changes the stack held by the inventory, so the removal takes effect
                // without writing the slot back.
                s.shrink(take);
                remaining -= take;
            }
        }

        // The fee is taken only after the items are gone; the balance check above ran in this same
        // call, so the deduction is covered.
        wealthData.deductBalance(player.getUUID(), fee);
        // Logged as a BUY with a negative amount and the balance after the fee, so the transaction
        // history matches the new balance.
        wealthData.addTransaction(player.getUUID(), new Transaction(
            System.currentTimeMillis(), Transaction.Type.BUY,
            "Listing fee: " + qty + "x " + opt.get().getDisplayName(), -fee, wealthData.getBalance(player.getUUID())));

        // Listing times use overworld game time, the same clock tradeListings and marketPrice
        // read, so creation and expiry ticks compare directly.
        long currentTick = player.server.overworld().getGameTime();
        // The expiry tick is chosen by PlayerListingData, so the listing life varies from listing
        // to listing.
        long expiry = PlayerListingData.randomExpiryTick(currentTick);
        // The listing holds a fresh stack of the plain item, like the plain stacks removed from
        // the inventory.
        ItemStack listingStack = new ItemStack(mcItem, qty);
        // Each listing gets a random UUID as its id, which forceRemoveListing later uses to find
        // it.
        PlayerListing listing = new PlayerListing(
            UUID.randomUUID(), player.getUUID(), player.getGameProfile().getName(),
            finalId, listingStack, pricePerUnit, currentTick, expiry
        );
        listingData.addListing(listing);

        // Minutes at 20 ticks per second with integer division: 72,000 ticks give 60 min and
        // 71,999 give 59, so the figure shown is rounded down, hence the "~".
        long ticksLeft = expiry - currentTick;
        long minsLeft = ticksLeft / 20 / 60;
        src.sendSuccess(() -> Component.literal("§a[Trade Post] Listed " + qty + "x " +
            opt.get().getDisplayName() + " at $" + pricePerUnit + "/unit. Fee: $" + fee + ". Expires in ~" + minsLeft + " min."), false);
        // Sends the updated listings to every connected client so open Trade Post screens show the
        // new entry.
        PlayerListingData.syncToAll(player.server, listingData);
        return 1;
    }

    /** /tradeclear — admin clears all listings, returning items to sellers' pending queues. */
    private static int tradeClear(CommandSourceStack src) {
        // Both data objects are server-wide, so this clears every player's listings, not only the
        // caller's.
        PlayerListingData data = PlayerListingData.get(src.getServer());
        PlayerWealthData wealth = PlayerWealthData.get(src.getServer());
        int cleared = 0;
        // Every stack is first queued as a pending item for its seller, so no listed item is lost
        // when the listing is removed below.
        for (PlayerListing l : data.getAll()) {
            // The return goes through the wealth data's pending queue, not straight into the
            // seller's inventory, so the seller need not be online.
            wealth.addPendingItem(l.getSellerUUID(), l.getItemStack());
            cleared++;
        }
        // Remove all by iterating a snapshot to avoid ConcurrentModificationException
        List<PlayerListing> snapshot = List.copyOf(data.getAll());
        // Removes each listing by its id from the copy taken above.
        for (PlayerListing l : snapshot) data.forceRemoveListing(l.getListingId());
        // Copied to a final local because the reply lambda cannot capture the changing counter.
        int finalCleared = cleared;
        src.sendSuccess(() -> Component.literal("§a[Trade Post] Cleared " + finalCleared + " listing(s). Items returned to sellers."), true);
        // Pushes the now empty listing set to every client.
        PlayerListingData.syncToAll(src.getServer(), data);
        return 1;
    }

    /** /tradelistings — lists all current player listings with seller and expiry. */
    private static int tradeListings(CommandSourceStack src) {
        PlayerListingData data = PlayerListingData.get(src.getServer());
        // Listed in the order getAll returns them; nothing here sorts them.
        List<PlayerListing> all = data.getAll();
        if (all.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Trade Post] No active listings."), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("§6[Trade Post] Active listings (" + all.size() + "):"), false);
        // Remaining time is measured against overworld game time, the clock listings were created
        // with.
        long now = src.getServer().overworld().getGameTime();
        for (PlayerListing l : all) {
            // Clamped at 0 so a listing past its expiry but not yet removed shows "0m" rather than
            // a negative value; the division rounds down to whole minutes.
            long mins = Math.max(0, l.ticksRemaining(now) / 20 / 60);
            src.sendSuccess(() -> Component.literal("§7- §f" + l.getSellerName() + "§7: §f" + l.getQuantity() +
                "x " + l.getItemStack().getHoverName().getString() + " §7at §a$" + l.getPricePerUnit() +
                "/u §7— §e" + mins + "m left"), false);
        }
        return 1;
    }

    /** /loanstatus — player views own active loan(s) and status. */
    private static int loanStatus(CommandSourceStack src) {
        try {
            // Players see only their own loans; the name printed is the player's current name.
            ServerPlayer player = src.getPlayerOrException();
            return printLoanStatus(src, player.getUUID(), player.getName().getString());
        } catch (Exception e) {
            // Reached when the source is not a player, for example the server console.
            src.sendFailure(Component.literal("Must be a player.")); return 0;
        }
    }

    /** /loanstatusof <player> — admin views any player's loans. */
    private static int loanStatusOf(CommandSourceStack src, String targetName) {
        // Only online players can be looked up, because the UUID comes from the live player list.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
        return printLoanStatus(src, target.getUUID(), targetName);
    }

    /**
     * Shared by both status commands: prints each loan that getActiveByPlayer returns, with a
     * coloured status, principal, outstanding balance and due day.
     */
    private static int printLoanStatus(CommandSourceStack src, UUID uuid, String name) {
        LoanData data = LoanData.get(src.getServer());
        List<LoanApplication> loans = data.getActiveByPlayer(uuid);
        // A player with no such loans gets a one-line reply and a success result.
        if (loans.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7" + name + " has no active loans."), false);
            return 1;
        }
        src.sendSuccess(() -> Component.literal("§6" + name + "'s loans:"), false);
        for (LoanApplication loan : loans) {
            // PENDING, ACTIVE and OVERDUE get fixed colours; any other status falls to the grey
            // default showing its enum name.
            String status = switch (loan.getStatus()) {
                case PENDING -> "§ePENDING";
                case ACTIVE -> "§aACTIVE";
                case OVERDUE -> "§cOVERDUE";
                default -> "§7" + loan.getStatus().name();
            };
            // Integer division turns the due tick into a day number, so a loan due two and a half
            // days' worth of ticks into the game shows as Day 2.
            long dueDay = loan.getDueTick() / LoanData.TICKS_PER_DAY;
            src.sendSuccess(() -> Component.literal("  " + status + " §7$" + loan.getPrincipal() +
                " | Owed: §c$" + loan.getOutstandingBalance() + " §7| Due: Day " + dueDay), false);
        }
        return 1;
    }

    /** /loandebt [player] — view decayed loan debt and cooldown status. */
    private static int loanDebt(CommandSourceStack src, String targetName) {
        // With no name the caller inspects their own debt; the named form can only be reached by
        // level-2 sources, because the argument node requires that permission.
        ServerPlayer target; String displayName;
        if (targetName == null) {
            try { target = src.getPlayerOrException(); displayName = target.getName().getString(); }
            catch (Exception e) { src.sendFailure(Component.literal("Must be a player or specify a name.")); return 0; }
        } else {
            // The named player must be online, because the UUID comes from the live player list.
            target = src.getServer().getPlayerList().getPlayerByName(targetName);
            if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
            displayName = targetName;
        }
        LoanData data = LoanData.get(src.getServer());
        long currentTick = src.getServer().overworld().getGameTime();
        // The figure shown is the debt after decay up to the current overworld tick, not the
        // amount originally recorded.
        double debt = data.getDecayedDebt(target.getUUID(), currentTick);
        // Raw debt entry, read reflectively
        double[] raw = null;
        try {
            var field = LoanData.class.getDeclaredField("loanDebt");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            var map = (java.util.Map<java.util.UUID, double[]>) field.get(data);
            raw = map.get(target.getUUID());
        } catch (Exception ignored) {}
        // Remaining cooldown in ticks, turned into whole minutes by integer division, so anything
        // under 1,200 ticks reads as 0 min but still counts as active.
        long cooldownRemaining = data.cooldownTicksRemaining(target.getUUID(), currentTick);
        long minsRemaining = cooldownRemaining / 20 / 60;
        String cooldownStatus = cooldownRemaining > 0
                ? "§7Repay cooldown: §c" + minsRemaining + " min remaining"
                : "§7Repay cooldown: §aNone";
        // The debt is shown to three decimals next to LoanData.DEBT_CAP, so admins can see how
        // close the player is to the cap.
        src.sendSuccess(() -> Component.literal(String.format(
                "§6[Loan Debt] §f%s§7: debt=§e%.3f§7/%.2f cap | decays over 7 days",
                displayName, debt, LoanData.DEBT_CAP)), false);
        src.sendSuccess(() -> Component.literal(cooldownStatus), false);
        return 1;
    }

    /** /loandebt clear <player> — admin: wipe all debt records for a player. */
    private static int loanDebtClear(CommandSourceStack src, String targetName) {
        // The target must be online, because the UUID comes from the live player list.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
        // LoanData.clearDebt does the actual wipe; the reply is also reported to other operators.
        LoanData.get(src.getServer()).clearDebt(target.getUUID());
        src.sendSuccess(() -> Component.literal("§a[Treasury] Cleared loan debt for §f" + targetName + "§a."), true);
        return 1;
    }

    /** /loancooldown — view your remaining cooldown. /loancooldown clear <player> — admin reset. */
    private static int loanCooldown(CommandSourceStack src, String targetName) {
        // The command tree passes null here, so the caller sees their own cooldown; a non-null
        // name looks up an online player instead.
        ServerPlayer target; String displayName;
        if (targetName == null) {
            try { target = src.getPlayerOrException(); displayName = target.getName().getString(); }
            catch (Exception e) { src.sendFailure(Component.literal("Must be a player.")); return 0; }
        } else {
            target = src.getServer().getPlayerList().getPlayerByName(targetName);
            if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
            displayName = targetName;
        }
        LoanData data = LoanData.get(src.getServer());
        long currentTick = src.getServer().overworld().getGameTime();
        // Ticks left before the cooldown ends at the current overworld time; 0 or less means none
        // is active.
        long remaining = data.cooldownTicksRemaining(target.getUUID(), currentTick);
        // Whole minutes by integer division; for example 1,500 ticks show as 1 min, and the raw
        // tick count is printed next to it for precision.
        long mins = remaining / 20 / 60;
        String msg = remaining > 0
                ? "§6[Loan Cooldown] §f" + displayName + "§7: §c" + mins + " min remaining (" + remaining + " ticks)"
                : "§6[Loan Cooldown] §f" + displayName + "§7: §aNone active";
        src.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /** /loancooldown clear <player> — admin wipes the cooldown immediately. */
    private static int loanCooldownClear(CommandSourceStack src, String targetName) {
        // Works only for online players, as the UUID comes from the live player list.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
        // LoanData.clearCooldown performs the reset; it takes effect on the player's next loan
        // action.
        LoanData.get(src.getServer()).clearCooldown(target.getUUID());
        src.sendSuccess(() -> Component.literal("§a[Treasury] Cleared loan cooldown for §f" + targetName + "§a."), true);
        return 1;
    }

    /** /loanforce approve|deny <player> — force-resolve all pending loans for a player. */
    private static int loanForce(CommandSourceStack src, String targetName, boolean approve) {
        // Works only for online players, as the UUID comes from the live player list.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }
        LoanData data = LoanData.get(src.getServer());
        if (approve) {
            // Both resolutions are done by LoanData, which is given the server as well as the
            // player's UUID.
            data.forceApprovePending(src.getServer(), target.getUUID());
            src.sendSuccess(() -> Component.literal("§a[Treasury] Force-approved all pending loans for §f" + targetName + "§a."), true);
        } else {
            data.forceDenyPending(src.getServer(), target.getUUID());
            src.sendSuccess(() -> Component.literal("§a[Treasury] Force-denied all pending loans for §f" + targetName + "§a."), true);
        }
        // Sent after either branch so the player's client shows the new loan states.
        LoanData.syncToPlayer(src.getServer(), target);
        return 1;
    }

    /** /loanrisk <player> <amount> — diagnose all risk score components for a potential loan application. */
    private static int loanRisk(CommandSourceStack src, String targetName, long amount) {
        // Works only for online players, because balance and loans are keyed by the live player's
        // UUID.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player not online.")); return 0; }

        net.minecraft.server.MinecraftServer server = src.getServer();
        LoanData loanData = LoanData.get(server);
        // Overworld game time, used both for debt decay and for the cooldown check below.
        long currentTick = server.overworld().getGameTime();

        // Gather risk inputs
        com.telretro.data.PlayerWealthData wealth = com.telretro.data.PlayerWealthData.get(server);
        long balance = wealth.getBalance(target.getUUID());
        // The economy-wide rate is read once and used both in the scores and in the econ factor
        // shown below.
        double econRate = com.telretro.data.LoanData.currentEconomyRate(server);
        double debtRisk = loanData.getDecayedDebt(target.getUUID(), currentTick);
        int activeCount = loanData.getActiveByPlayer(target.getUUID()).size();
        boolean inCooldown = loanData.isInCooldown(target.getUUID(), currentTick);

        // Score with and without collateral
        double scoreNoCollateral = LoanData.calcRiskScore(amount, balance, activeCount, false, econRate, debtRisk);
        // The same inputs scored twice, differing only in the collateral flag, so the admin can
        // see what collateral changes.
        double scoreWithCollateral = LoanData.calcRiskScore(amount, balance, activeCount, true, econRate, debtRisk);

        // The header repeats the player and the amount being scored.
        src.sendSuccess(() -> Component.literal(String.format("§6[Loan Risk] §f%s §7applying for §f$%d", targetName, amount)), false);

        // Show each factor breakdown
        double ltvRisk = Math.min(1.0, balance > 0 ? (double) amount / balance / 4.0 : 1.0);
        // These factors are recomputed here for display only; the two scores come from
        // calcRiskScore. LTV risk is amount ÷ balance ÷ 4, capped at 1, and 1.0 when the balance
        // is 0 or less: $2,000 against $1,000 gives 0.5. Count risk is 0.20 per loan, so 2 loans
        // give 0.40.
        double countRisk = activeCount * 0.20;
        // Non-zero only when the rate is above BASE_RATE, scaled by the relative excess: a rate
        // 1.5 times the base gives 0.5 × 0.10 = 0.05, and a rate at or below the base gives 0.
        double econRisk = Math.max(0.0, (econRate - LoanData.BASE_RATE) / LoanData.BASE_RATE) * 0.10;
        src.sendSuccess(() -> Component.literal(String.format(
            "  §7LTV risk: §e%.3f §7| loan count: §e%.3f §7| debt: §e%.3f §7| econ: §e%.3f",
            ltvRisk, countRisk, debtRisk, econRisk)), false);

        // Each score is coloured red when it exceeds LoanData.DENY_THRESHOLD and green otherwise.
        src.sendSuccess(() -> Component.literal(String.format(
            "  §7No collateral: §%s%.3f §7| With collateral: §%s%.3f §7(deny > §f0.75§7)",
            scoreNoCollateral > LoanData.DENY_THRESHOLD ? "c" : "a", scoreNoCollateral,
            scoreWithCollateral > LoanData.DENY_THRESHOLD ? "c" : "a", scoreWithCollateral)), false);

        // Whether a variable rate would be offered is judged from the score without collateral.
        src.sendSuccess(() -> Component.literal(String.format(
            "  §7Cooldown: %s §7| Variable available: %s",
            inCooldown ? "§cYES" : "§aNO",
            LoanData.canOfferVariable(scoreNoCollateral) ? "§aYES" : "§cNO")), false);

        return 1;
    }

    /** /seasonreset confirm — announces leaderboard, clears listings, returns collateral, resets prices and balances. */
    private static int seasonReset(CommandSourceStack src) {
        // The steps run in a fixed order: the leaderboard must be read before step 5 overwrites
        // the balances it ranks.
        net.minecraft.server.MinecraftServer server = src.getServer();

        // 1. Build leaderboard from online players' balances
        PlayerWealthData wealth = PlayerWealthData.get(server);
        // Only online players are ranked; offline players' balances are neither shown here nor
        // reset in step 5.
        List<java.util.Map.Entry<UUID, Long>> leaderboard = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            leaderboard.add(java.util.Map.entry(p.getUUID(), wealth.getBalance(p.getUUID())));
        }
        // Sorted by balance, highest first, so the first five entries are the top five.
        leaderboard.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

        // Broadcast top 5 to all players
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal("§6§l[Season Reset] Season is ending! Final standings:"));
        }
        // Shows at most five lines, fewer when fewer players are online.
        for (int i = 0; i < Math.min(leaderboard.size(), 5); i++) {
            final int rank = i + 1;
            // The name comes from the live player list, falling back to the UUID text if the
            // player is no longer found there.
            final String line = "§e#" + rank + " §f"
                    + (server.getPlayerList().getPlayer(leaderboard.get(i).getKey()) != null
                       ? server.getPlayerList().getPlayer(leaderboard.get(i).getKey()).getName().getString()
                       : leaderboard.get(i).getKey().toString())
                    + " §7— §a$" + leaderboard.get(i).getValue();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.literal(line));
            }
        }

        // 2. Clear all player listings — return items as pending to sellers
        PlayerListingData listingData = PlayerListingData.get(server);
        // Each listed stack goes back to its seller's pending items before the listing is removed,
        // as in tradeClear.
        for (PlayerListing l : listingData.getAll()) {
            wealth.addPendingItem(l.getSellerUUID(), l.getItemStack());
        }
        // Removal runs over a copy so the list being emptied is not the one being iterated.
        for (PlayerListing l : List.copyOf(listingData.getAll())) {
            listingData.forceRemoveListing(l.getListingId());
        }
        // Pushes the empty listing set to every client.
        PlayerListingData.syncToAll(server, listingData);

        // 3. Return collateral of unrepaid loans to borrowers
        LoanData loanData = LoanData.get(server);
        // Collateral of every loan not REPAID is queued back to the borrower, whatever its other
        // status; the loans themselves are not changed or removed here.
        for (LoanApplication loan : loanData.getAll()) {
            // Only REPAID loans are skipped.
            if (loan.getStatus() != LoanApplication.Status.REPAID) {
                for (net.minecraft.world.item.ItemStack stack : loan.getCollateral())
                    wealth.addPendingCollateral(loan.getBorrowerUUID(), stack);
            }
        }

        // 4. Reset market prices for the new season
        MarketPriceData priceData = MarketPriceData.get(server);
        // How prices are reset is decided by MarketPriceData; this step only triggers it.
        priceData.resetForNewSeason();

        // 5. Reset online player balances to 500 EMD
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Balances are overwritten with STARTING_BALANCE rather than adjusted, so debts and
            // savings alike are discarded for online players.
            wealth.setBalance(p.getUUID(), PlayerWealthData.STARTING_BALANCE);
        }

        // Reported to other operators as well, since it changes every online player's data.
        src.sendSuccess(() -> Component.literal("§a[Season Reset] Done. Balances, listings, and prices reset."), true);
        return 1;
    }

    private static int marketDrift(CommandSourceStack src) {
        // Runs the same drift step that PriceManager applies to all items, once, immediately.
        PriceManager.driftAll(src.getServer());
        src.sendSuccess(() -> Component.literal("§aDrift tick applied."), true);
        return 1;
    }

    // ── markettoggle ──────────────────────────────────────────────────────────
    private static final Map<String, String> TOGGLE_LABELS = new LinkedHashMap<>() {{
        // The keys are the feature words marketToggle accepts after lower-casing, and the values
        // are the labels shown in replies; LinkedHashMap keeps this order for display.
        put("systembuy",          "System auto-buy");
        put("events",             "Market events");
        put("listingcreation",    "Listing creation");
        put("marketaccess",       "Player market access");
        put("loanlockout",        "Loan lockout enforcement");
        put("morningreport",      "Morning report");
        put("expirynotify",       "Listing expiry notifications");
        put("tradepostbroadcast", "Trade post buy broadcasts");
        put("pricewarning",       "Price warning on listing");
        put("requests",           "Server requests");
    }};

    private static int marketToggle(CommandSourceStack src, String feature, boolean on) {
        // Lower-cased so "SystemBuy" and "systembuy" select the same feature.
        String key = feature.toLowerCase();
        // Unknown words fail here without touching the saved toggles.
        if (!TOGGLE_LABELS.containsKey(key)) {
            src.sendFailure(Component.literal("Unknown feature: " + feature + ". Use /markettoggle to list all."));
            return 0;
        }
        MarketPriceData data = MarketPriceData.get(src.getServer());
        // The lower-cased key is what is stored, so it must match a key the data class recognises.
        data.setToggle(key, on);
        String label = TOGGLE_LABELS.get(key);
        src.sendSuccess(() -> Component.literal((on ? "§a[ON] " : "§c[OFF] ") + label), true);
        return 1;
    }

    /**
     * States are read through the individual getters, not from TOGGLE_LABELS, so each line pairs a
     * label with its own getter and printing follows this insertion order.
     */
    private static int marketToggleList(CommandSourceStack src) {
        MarketPriceData data = MarketPriceData.get(src.getServer());
        src.sendSuccess(() -> Component.literal("§6--- Feature Toggles ---"), false);
        Map<String, Boolean> states = new LinkedHashMap<>();
        states.put("systembuy",          data.isSystemBuyEnabled());
        states.put("events",             data.isEventsEnabled());
        states.put("listingcreation",    data.isListingCreationEnabled());
        states.put("marketaccess",       data.isMarketAccessEnabled());
        states.put("loanlockout",        data.isLoanLockoutEnabled());
        states.put("morningreport",      data.isMorningReportEnabled());
        states.put("expirynotify",       data.isExpiryNotifyEnabled());
        states.put("tradepostbroadcast", data.isTradePostBroadcastEnabled());
        states.put("pricewarning",       data.isPriceWarningEnabled());
        states.put("requests",           data.isRequestsEnabled());
        for (Map.Entry<String, Boolean> e : states.entrySet()) {
            String label = TOGGLE_LABELS.get(e.getKey());
            String status = e.getValue() ? "§a[ON] " : "§c[OFF]";
            // The lambda captures this iteration's entry, label and status, so each line prints
            // its own values.
            src.sendSuccess(() -> Component.literal(status + " §f" + label + " §7(" + e.getKey() + ")"), false);
        }
        return 1;
    }

    // ── marketprice ───────────────────────────────────────────────────────────
    private static int marketPrice(CommandSourceStack src, String itemArg) {
        // Match by full ID suffix, exact ID, or display name
        Optional<MarketItem> opt = MarketRegistry.getActiveItems().stream()
            .filter(i -> i.getItemId().endsWith(":" + itemArg)
                      || i.getItemId().equals(itemArg)
                      || i.getDisplayName().equalsIgnoreCase(itemArg))
            .findFirst();
        // Matching is by id ending in ":" plus the argument, the exact id, or a display name equal
        // ignoring case; the first active item in registry order wins, and unlike tradelist a
        // partial display name does not match.
        if (opt.isEmpty()) {
            src.sendFailure(Component.literal("Unknown item: " + itemArg));
            return 0;
        }
        MarketItem item = opt.get();
        MarketPriceData prices = MarketPriceData.get(src.getServer());
        // Use live price manager values for accurate display
        long liveBuy = com.telretro.market.PriceManager.getBuyPrice(src.getServer(), item);
        long liveSell = com.telretro.market.PriceManager.getSellPrice(src.getServer(), item);
        double wealthScale = com.telretro.market.PriceManager.getWealthScaleFactor(src.getServer());
        // The reference price for the table below is the live buy price.
        long refPrice = liveBuy;

        // Stored supply and multiplier, shown so admins can compare them with the live prices.
        double supply = prices.getSupply(item.getItemId());
        double mult = prices.getMultiplier(item.getItemId());

        // Show buy chance for listing at various ratios relative to reference price
        double[] ratios = {0.75, 0.90, 1.00, 1.10, 1.20, 1.30, 1.50, 1.75, 2.00};

        // Header line with the item's display name.
        src.sendSuccess(() -> Component.literal("§6--- " + item.getDisplayName() + " ---"), false);
        src.sendSuccess(() -> Component.literal("§7Live buy: §a$" + liveBuy + " §7| Live sell: §c$" + liveSell), false);
        src.sendSuccess(() -> Component.literal("§7Market ref price: §e$" + refPrice + " §7(live)"), false);
        src.sendSuccess(() -> Component.literal(String.format(
                "§7Multiplier: §e%.3f §7| Supply: §e%.2f §7| Wealth scale: §e×%.2f", mult, supply, wealthScale)), false);

        // Demand chance for each listing price ratio
        PlayerListingData listingData = PlayerListingData.get(src.getServer());
        long currentTick = src.getServer().overworld().getGameTime();
        // The demand modifier for this item at the current tick shifts every chance in the table
        // below.
        double demandMod = listingData.getItemDemandModifier(item.getItemId(), currentTick);
        // Shown only when the modifier is above 0.01 in either direction; for example 0.12 reads
        // "+12% demand boost" and −0.05 reads "-5% demand penalty".
        String demandNote = demandMod > 0.01
                ? String.format(" §a(+%.0f%% demand boost)", demandMod * 100)
                : demandMod < -0.01
                ? String.format(" §c(%.0f%% demand penalty)", demandMod * 100)
                : "";
        src.sendSuccess(() -> Component.literal("§7--- Buy chance by listing price ---" + demandNote), false);
        for (double ratio : ratios) {
            // A listing price per ratio, rounded and at least 1; with a reference of $100 the 1.10
            // row shows $110.
            long listPrice = Math.max(1, Math.round(refPrice * ratio));
            // Only the part above the reference counts; every ratio at or below 1.0 gives 0 here.
            double overRatio = Math.max(0, ratio - 1.0);
            // rawChance + demandMod, capped at 0.75, 0 if > 2x reference price
            double rawChance = Math.max(0.0, 1.0 - Math.pow(overRatio, 1.5));
            // Base chance is 1 − over^1.5 plus the demand modifier, capped at 0.75. At ratio 1.5
            // with no modifier: 0.5^1.5 ≈ 0.354, so 0.646 shows "65%"; ratios up to 1.0 hit the
            // cap at "75%"; at 2.0 only a positive modifier gives any chance.
            double chance = (ratio > 2.0) ? 0.0 : Math.min(0.75, rawChance + demandMod);
            // Zero or a negative total reads "never" rather than a percentage.
            String chanceStr = chance <= 0.0 ? "§cnever" : String.format("§a%.0f%%", chance * 100);
            String line = String.format("§7  $%d (x%.2f): %s", listPrice, ratio, chanceStr);
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    // ── marketprices ─────────────────────────────────────────────────────────
    private static int marketPrices(CommandSourceStack src, String categoryFilter) {
        // Multipliers and snapshots both come from this one data object.
        MarketPriceData data = MarketPriceData.get(src.getServer());
        List<MarketItem> items = MarketRegistry.getActiveItems();
        // The filter compares the category enum name ignoring case, so "ore" and "ORE" both work.
        if (!categoryFilter.equalsIgnoreCase("ALL")) {
            items = items.stream()
                .filter(i -> i.getCategory().name().equalsIgnoreCase(categoryFilter))
                .toList();
        }
        // An unknown category leaves no items and ends here with a failure.
        if (items.isEmpty()) {
            src.sendFailure(Component.literal("No items found for category: " + categoryFilter));
            return 0;
        }
        // Sort by most deviated from 1.0
        items = items.stream()
            .sorted(Comparator.comparingDouble((MarketItem i) ->
                    Math.abs(data.getMultiplier(i.getItemId()) - 1.0)).reversed())
            .toList();

        // Items are listed in descending order of |multiplier − 1|, so the most moved prices come
        // first whichever way they moved.
        src.sendSuccess(() -> Component.literal("§6--- Market Prices ---"), false);
        double wealthScale = com.telretro.market.PriceManager.getWealthScaleFactor(src.getServer());
        for (MarketItem item : items) {
            double mult = data.getMultiplier(item.getItemId());
            double snapshot = data.getSnapshotMultiplier(item.getItemId());
            // Percent change since the snapshot: multiplier 1.10 against snapshot 1.00 gives
            // +10.0%; a snapshot of 0 or less shows 0 rather than dividing by it.
            double pct = snapshot > 0 ? ((mult - snapshot) / snapshot) * 100.0 : 0;
            long buyPrice = com.telretro.market.PriceManager.getBuyPrice(src.getServer(), item);
            // Differences within ±0.01 of the snapshot show a neutral dash instead of an arrow.
            String arrow = mult > snapshot + 0.01 ? "§a▲" : mult < snapshot - 0.01 ? "§c▼" : "§7–";
            // %+.1f always prints a sign, and %-24s pads the name to 24 characters to line up the
            // columns.
            String line = String.format("%s §f%-24s §7mult:§e%.3f §7snap%%:§e%+.1f%% §7buy:§a%d",
                arrow, item.getDisplayName(), mult, pct, buyPrice);
            src.sendSuccess(() -> Component.literal(line), false);
        }
        src.sendSuccess(() -> Component.literal(String.format(
                "§7Wealth scale: §e×%.3f", wealthScale)), false);
        return 1;
    }

    // ── marketevent ───────────────────────────────────────────────────────────
    private static int marketEvent(CommandSourceStack src, String eventName) {
        // "clear" and "list" are checked before forceEvent, so an event with either name could
        // never be forced through this command.
        if (eventName.equalsIgnoreCase("clear")) {
            MarketEventManager.clearEvent(src.getServer());
            src.sendSuccess(() -> Component.literal("§aActive market event cleared."), true);
            return 1;
        }
        if (eventName.equalsIgnoreCase("list")) {
            return marketEventList(src);
        }
        // Every other word, including "random", goes to forceEvent, which returns false when it
        // does not recognise the name.
        boolean fired = MarketEventManager.forceEvent(src.getServer(), eventName);
        if (fired) {
            src.sendSuccess(() -> Component.literal("§aForced market event: §e" + eventName), true);
            return 1;
        }
        src.sendFailure(Component.literal("§cUnknown event: \"" + eventName + "\". Use /marketevent list."));
        return 0;
    }

    private static int marketEventList(CommandSourceStack src) {
        // "random" is listed first, ahead of the defined events, since forceEvent accepts it as
        // well.
        StringBuilder sb = new StringBuilder("§6Available events:\n§e random");
        for (MarketEventManager.EventDef ev : MarketEventManager.EVENTS)
            sb.append("§7, §e").append(ev.name());
        sb.append("\n§7Use: /marketevent <name|random|clear>");
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    private static int openMarketGui(CommandSourceStack src) {
        try {
            ServerPlayer sp = src.getPlayerOrException();
            // Dummy block entity at the player's own position, used only to open the menu; it is
            // within MarketMenu.stillValid's 8 blocks, so the menu stays open.
            BlockPos dummyPos = sp.blockPosition();
            // A market block's default state, needed to construct the block entity.
            BlockState dummyState = ModBlocks.MARKET_BLOCK.get().defaultBlockState();
            // The entity is built but not placed in the level; it only serves as the menu provider
            // for openMenu.
            MarketBlockEntity be = new MarketBlockEntity(dummyPos, dummyState);
            // Giving it the player's level lets the menu code read the world through it.
            be.setLevel(sp.level());
            // Opens the menu and sends the position to the client along with it.
            sp.openMenu(be, dummyPos);
            // Data syncs immediately after so the screen is populated the moment it opens
            PlayerWealthData wealth = PlayerWealthData.get(sp.server);
            MarketPriceData prices = MarketPriceData.get(sp.server);
            // Effective multipliers from PriceManager, one per active item, keyed by full item id.
            java.util.Map<String, Double> mults = new java.util.HashMap<>();
            for (MarketItem item : MarketRegistry.getActiveItems()) {
                mults.put(item.getItemId(), com.telretro.market.PriceManager.getEffectiveMultiplier(sp.server, item));
            }
            // Three snapshot maps over the same active items, so every item has a 1, 3 and 7 day
            // entry.
            java.util.Map<String, Double> snaps1d = new java.util.HashMap<>();
            java.util.Map<String, Double> snaps3d = new java.util.HashMap<>();
            java.util.Map<String, Double> snaps7d = new java.util.HashMap<>();
            for (MarketItem item : MarketRegistry.getActiveItems()) {
                String id = item.getItemId();
                snaps1d.put(id, prices.get1dSnapshotMultiplier(id));
                snaps3d.put(id, prices.get3dSnapshotMultiplier(id));
                snaps7d.put(id, prices.get7dSnapshotMultiplier(id));
            }
            // Balance and transaction history go in their own packet, ahead of the market data.
            PacketDistributor.sendToPlayer(sp, new SyncBalancePacket(
                    wealth.getBalance(sp.getUUID()),
                    wealth.getTransactions(sp.getUUID())));
            // Median multipliers
            java.util.Map<String, Double> medians = new java.util.HashMap<>();
            // 7-day median multipliers per item for the client screen.
            for (MarketItem item : MarketRegistry.getActiveItems())
                medians.put(item.getItemId(), prices.getMedianMultiplier7d(item.getItemId()));
            double wScale = com.telretro.market.PriceManager.getWealthScaleFactor(sp.server);
            java.util.Map<String, Double> supplyMap = prices.getAllSupplyLevels();
            long currentTick = sp.server.overworld().getGameTime();
            com.telretro.data.PlayerListingData listingData = com.telretro.data.PlayerListingData.get(sp.server);
            // Demand modifiers for all items, decayed to the current tick, so the client sees the
            // same values marketPrice uses.
            java.util.Map<String, Double> allDemandMods = listingData.getAllDecayedModifiers(currentTick);
            // One packet carries every market map along with the wealth scale and the ids that
            // have 7 days of history.
            PacketDistributor.sendToPlayer(sp, new SyncMarketDataPacket(
                mults, snaps1d, snaps3d, snaps7d, medians, supplyMap, allDemandMods, wScale, prices.getHas7dHistoryItemIds()));
            // Push any existing player listings to the client
            com.telretro.data.PlayerListingData.syncToPlayer(sp.server, sp);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Could not open market: " + e.getMessage()));
            return 0;
        }
    }

    private static int balance(CommandSourceStack src) {
        try {
            ServerPlayer player = src.getPlayerOrException();
            // Reads the stored balance directly; nothing is changed.
            long bal = PlayerWealthData.get(src.getServer()).getBalance(player.getUUID());
            src.sendSuccess(() -> Component.literal("§6Your balance: §e" + bal + " EMD"), false);
        } catch (Exception e) { src.sendFailure(Component.literal("Must be a player.")); }
        return 1;
    }

    private static int pay(CommandSourceStack src, String targetName, long amount) {
        try {
            ServerPlayer sender = src.getPlayerOrException();
            // Compared ignoring case, so paying your own name in any case is refused before any
            // lookup.
            if (targetName.equalsIgnoreCase(sender.getName().getString())) {
                src.sendFailure(Component.literal("Cannot pay yourself.")); return 0;
            }
            ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
            // Payments go only to online players, because the target UUID comes from the live
            // player list.
            if (target == null) { src.sendFailure(Component.literal("Player '" + targetName + "' is not online.")); return 0; }
            PlayerWealthData wealth = PlayerWealthData.get(src.getServer());
            // deductBalance returning false means nothing moved; the credit below only happens
            // after a successful debit, so the total money stays the same.
            if (!wealth.deductBalance(sender.getUUID(), amount)) {
                src.sendFailure(Component.literal("Insufficient funds.")); return 0;
            }
            wealth.addBalance(target.getUUID(), amount);
            // Balances read after both sides changed, so each transaction records the balance it
            // left behind.
            long sb = wealth.getBalance(sender.getUUID());
            long tb = wealth.getBalance(target.getUUID());
            // The sender's entry carries −amount and the receiver's +amount.
            wealth.addTransaction(sender.getUUID(), new Transaction(System.currentTimeMillis(), Transaction.Type.TRANSFER_SENT, "Sent to " + targetName, -amount, sb));
            wealth.addTransaction(target.getUUID(), new Transaction(System.currentTimeMillis(), Transaction.Type.TRANSFER_RECEIVED, "From " + sender.getName().getString(), amount, tb));
            src.sendSuccess(() -> Component.literal("§aSent " + amount + " EMD to " + targetName + "."), false);
            // The receiver is told directly, since the success reply only reaches the sender.
            target.sendSystemMessage(Component.literal("§a" + sender.getName().getString() + " sent you " + amount + " EMD."));
        } catch (Exception e) { src.sendFailure(Component.literal("Must be a player.")); }
        return 1;
    }

    private static int balanceOf(CommandSourceStack src, String targetName) {
        // Works only for online players, as the UUID comes from the live player list.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player '" + targetName + "' is not online.")); return 0; }
        long bal = PlayerWealthData.get(src.getServer()).getBalance(target.getUUID());
        src.sendSuccess(() -> Component.literal("§6" + targetName + "'s balance: §e" + bal + " EMD"), false);
        return 1;
    }

    private static int setBal(CommandSourceStack src, String targetName, long amount) {
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) { src.sendFailure(Component.literal("Player '" + targetName + "' is not online.")); return 0; }
        PlayerWealthData wealth = PlayerWealthData.get(src.getServer());
        // The old balance is read first so the rise can be measured.
        long prev = wealth.getBalance(target.getUUID());
        // Record the minted difference when the balance rises
        if (amount > prev) wealth.mintEmd(amount - prev);
        // For example raising 300 to 1,000 records 700 as minted; lowering 1,000 to 300 records
        // nothing and simply overwrites the balance.
        wealth.setBalance(target.getUUID(), amount);
        src.sendSuccess(() -> Component.literal("§6Set " + targetName + "'s balance to §e" + amount + " EMD"), true);
        // The target is told the new balance directly.
        target.sendSystemMessage(Component.literal("§6Your balance has been set to " + amount + " EMD."));
        return 1;
    }

    private static int openAdminGui(CommandSourceStack src) {
        // The screen opens only when this code runs in a client distribution, as on an integrated
        // server, and only for the local player, whose client this is. On a dedicated server, or
        // for a remote operator, the command does nothing but still returns 1.
        if (src.getServer().isSingleplayer() || src.hasPermission(2)) {
            if (FMLEnvironment.dist.equals(Dist.CLIENT)) {
                var mc = net.minecraft.client.Minecraft.getInstance();
                // The player on this client must be the player who ran the command; the screen is
                // opened on the client thread through mc.execute.
                if (mc.player != null && src.getPlayer() != null && mc.player.getUUID().equals(src.getPlayer().getUUID()))
                    mc.execute(() -> mc.setScreen(new com.telretro.screen.AdminItemScreen()));
            }
        }
        // Returns 1 whether or not a screen was opened.
        return 1;
    }

    // ── marketitem add ────────────────────────────────────────────────────────

    private static int marketItemAdd(CommandSourceStack src, String id, String categoryStr, double price, double volatility) {
        // Bare names gain the "minecraft:" namespace, as in the other marketitem handlers.
        String itemId = id.contains(":") ? id : "minecraft:" + id;
        ResourceLocation rl = ResourceLocation.parse(itemId);
        // The item registry returns air rather than null for an unknown id, which is why air is
        // rejected as well.
        Item mcItem = BuiltInRegistries.ITEM.get(rl);
        if (mcItem == null || mcItem == Items.AIR) {
            src.sendFailure(Component.literal("§c[Market] Item not found in registry: " + itemId));
            return 0;
        }
        ItemCategory cat;
        // valueOf throws for names that are not constants, and the catch turns that into a failure
        // reply.
        try { cat = ItemCategory.valueOf(categoryStr.toUpperCase()); }
        catch (Exception e) {
            src.sendFailure(Component.literal("§c[Market] Unknown category: " + categoryStr + ". Use: food, ore, mob_drop"));
            return 0;
        }
        if (cat == ItemCategory.ALL) {
            src.sendFailure(Component.literal("§c[Market] Cannot use ALL as category."));
            return 0;
        }
        // The display name is the id's path split on underscores with each word capitalised:
        // "minecraft:golden_apple" becomes "Golden Apple".
        String displayName = Arrays.stream(itemId.split(":")[1].split("_"))
            .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
            .collect(Collectors.joining(" "));
        MarketItem newItem = new MarketItem(itemId, displayName, cat, price, volatility);
        // The new item is handed to MarketRegistry, which owns the custom item list.
        MarketRegistry.addCustomItem(newItem);
        // Marks the price data dirty so it is written on the next world save.
        MarketPriceData.get(src.getServer()).setDirty();
        // (int) cuts the price off for display only: 12.9 shows as $12, while the item keeps the
        // full value.
        src.sendSuccess(() -> Component.literal("§a[Market] Added §f" + displayName + " §a(" + itemId + ") | Cat: §e" + cat.name() + " §a| Price: §e$" + (int)price + " §a| Vol: §e" + volatility), true);
        return 1;
    }

    // ── marketitem remove ─────────────────────────────────────────────────────

    private static int marketItemRemove(CommandSourceStack src, String id) {
        String itemId = id.contains(":") ? id : "minecraft:" + id;
        // Built-in items are caught first so the reply can point to the toggle command instead.
        if (MarketRegistry.isHardcodedItem(itemId)) {
            src.sendFailure(Component.literal("§c[Market] Cannot remove hardcoded items. Use /marketitem toggle " + itemId + " off instead."));
            return 0;
        }
        // Only ids added as custom items can be removed.
        if (!MarketRegistry.isCustomItem(itemId)) {
            src.sendFailure(Component.literal("§c[Market] No custom item found with id: " + itemId));
            return 0;
        }
        MarketRegistry.removeCustomItem(itemId);
        // Marks the price data dirty so the removal is saved.
        MarketPriceData.get(src.getServer()).setDirty();
        src.sendSuccess(() -> Component.literal("§a[Market] Removed custom item: §f" + itemId), true);
        return 1;
    }

    // ── marketitem toggle ─────────────────────────────────────────────────────

    private static int marketItemToggle(CommandSourceStack src, String id, boolean enabled) {
        // Any id is accepted; nothing checks that the item is known before its enabled state is
        // set.
        String itemId = id.contains(":") ? id : "minecraft:" + id;
        MarketRegistry.setItemEnabled(itemId, enabled);
        // Marks the price data dirty so the new state is saved.
        MarketPriceData.get(src.getServer()).setDirty();
        src.sendSuccess(() -> Component.literal((enabled ? "§a[ON] " : "§c[OFF] ") + "§f" + itemId), true);
        return 1;
    }

    // ── marketitem scan ───────────────────────────────────────────────────────

    private static int marketItemScan(CommandSourceStack src, int limit) {
        // The unregistered ids come from MarketRegistry; this handler only formats them.
        List<String> unregistered = MarketRegistry.scanUnregisteredItems();
        if (unregistered.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§a[Market Scan] All mod items are registered."), false);
            return 1;
        }
        // At most limit entries are shown (20 by default, up to 200), with a count of the rest at
        // the end.
        int shown = Math.min(limit, unregistered.size());
        src.sendSuccess(() -> Component.literal("§6[Market Scan] §7Found §e" + unregistered.size() + " §7unregistered mod items. Showing " + shown + ":"), false);
        for (int i = 0; i < shown; i++) {
            String itemId = unregistered.get(i);
            MarketItem guess = MarketRegistry.guessItem(itemId);
            String category = guess.getCategory().name().toLowerCase();
            // A ready-to-run add command built from the guessed values; the price is cut to an
            // int, as it is when entered.
            String cmd = "/marketitem add " + itemId + " " + category + " " + (int)guess.getBasePrice() + " " + guess.getVolatility();
            String line = "§7- §f" + itemId + " §7→ §e" + category + " §7$" + (int)guess.getBasePrice() + " vol:" + guess.getVolatility() + " §8(" + cmd + ")";
            src.sendSuccess(() -> Component.literal(line), false);
        }
        // The remaining count is total minus limit, and it is printed only when some were left
        // out.
        if (unregistered.size() > limit) {
            src.sendSuccess(() -> Component.literal("§7... and " + (unregistered.size() - limit) + " more. Use /marketitem scan <limit>."), false);
        }
        return 1;
    }

    // ── marketitem guess ──────────────────────────────────────────────────────

    private static int marketItemGuess(CommandSourceStack src, String id) {
        String itemId = id.contains(":") ? id : "minecraft:" + id;
        // The guessed category, price and volatility are the same ones the scan prints.
        MarketItem guess = MarketRegistry.guessItem(itemId);
        src.sendSuccess(() -> Component.literal("§6[Market Guess] §f" + itemId), false);
        src.sendSuccess(() -> Component.literal("  §7Category: §e" + guess.getCategory().name().toLowerCase()), false);
        src.sendSuccess(() -> Component.literal("  §7Price: §e$" + (int)guess.getBasePrice() + " §7| Volatility: §e" + guess.getVolatility()), false);
        // The same add command format as the scan, so it can be copied as written.
        String cmd = "/marketitem add " + itemId + " " + guess.getCategory().name().toLowerCase() + " " + (int)guess.getBasePrice() + " " + guess.getVolatility();
        src.sendSuccess(() -> Component.literal("  §7To add: §8" + cmd), false);
        return 1;
    }

    // ── marketitem list ───────────────────────────────────────────────────────

    private static int marketItemList(CommandSourceStack src) {
        List<MarketItem> custom = MarketRegistry.getCustomItems();
        Set<String> disabled = MarketRegistry.getDisabledItems();
        // One line reply when there is nothing to list.
        if (custom.isEmpty() && disabled.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7[Market] No custom items or disabled items."), false);
            return 1;
        }
        if (!custom.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§6Custom items (" + custom.size() + "):"), false);
            for (MarketItem item : custom) {
                // The enabled state is read from the registry per item, so a custom item that was
                // toggled off shows [OFF].
                boolean on = MarketRegistry.isItemEnabled(item.getItemId());
                src.sendSuccess(() -> Component.literal((on ? "§a[ON]  " : "§c[OFF] ") + "§f" + item.getItemId() + " §7$" + (int)item.getBasePrice() + " " + item.getCategory().name().toLowerCase()), false);
            }
        }
        if (!disabled.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§cDisabled hardcoded items (" + disabled.size() + "):"), false);
            // Custom ids are left out here because the list above already shows them with their
            // state.
            disabled.stream().filter(id -> !MarketRegistry.isCustomItem(id))
                .forEach(id -> src.sendSuccess(() -> Component.literal("§c[OFF] §f" + id), false));
        }
        return 1;
    }

    private static int loanRepay(CommandSourceStack src, long amount) {
        try {
            ServerPlayer player = src.getPlayerOrException();
            LoanData data = LoanData.get(src.getServer());
            // Pick the player's first active or overdue loan
            LoanApplication loan = data.getActiveByPlayer(player.getUUID()).stream()
                    .filter(l -> l.getStatus() == LoanApplication.Status.ACTIVE
                              || l.getStatus() == LoanApplication.Status.OVERDUE)
                    .findFirst().orElse(null);
            if (loan == null) {
                src.sendFailure(Component.literal("§c[Treasury] You have no active loans to repay."));
                return 0;
            }
            // LoanData.repay returns the amount it actually took; 0 is reported as insufficient
            // funds.
            long actualRepaid = data.repay(src.getServer(), player.getUUID(), loan.getLoanId(), amount);
            if (actualRepaid == 0) {
                src.sendFailure(Component.literal("§c[Treasury] Insufficient funds."));
            } else {
                // Read from the loan object after repay returns, to show what is still owed.
                long outstanding = loan.getOutstandingBalance();
                src.sendSuccess(() -> Component.literal(
                        "§a[Treasury] Repaid $" + actualRepaid + ". Outstanding: $" + outstanding), false);
                // The client is synced only when something was repaid.
                LoanData.syncToPlayer(src.getServer(), player);
            }
        } catch (Exception e) {
            // Reached when the source is not a player, for example the server console.
            src.sendFailure(Component.literal("Must be a player."));
        }
        return 1;
    }

}
