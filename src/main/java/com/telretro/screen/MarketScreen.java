/*
 * Draws and drives a client-side marketplace screen with two views: a market price table and a
 * player trade post. Four modal popups can be drawn on top of them. init builds the permanent
 * widgets, and rebuildRows recreates the per-row Buy, Sell, Delist and listing buttons whenever
 * the view, category, search text or page changes. renderBg paints the panel and rows each frame
 * from the menu's price, supply and demand getters. render then draws at most one popup, chosen in
 * the same order that keyPressed and mouseClicked use to route input. Confirmed actions leave the
 * screen as packets sent to the server through PacketDistributor.
 */
package com.telretro.screen;

import com.telretro.data.PlayerListing;
import com.telretro.market.ItemCategory;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.menu.MarketMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Marketplace UI: market browse, trade post and the listing popups.
 *
 * imageWidth / imageHeight are set in the constructor.
 */
public class MarketScreen extends AbstractContainerScreen<MarketMenu> {

    // ── Panel dimensions ────────────────────────────────────────────────────
    private static final int W = 460;
    private static final int H = 276;
    private static final int PAD = 6;
    /**
     * Eight rows of 20 px starting at y 78 end at y 238. That leaves room above the bottom bar,
     * where the page buttons sit at H − 18 = 258.
     */
    private static final int ITEMS_PER_PAGE = 8;
    private static final int ROW_H = 20;
    private static final int ROWS_START_Y = 78;

    // ── Column x-positions — market browse ──────────────────────────────────
    private static final int COL_ICON_X = PAD;
    private static final int COL_NAME_X = 24;
    /**
     * The _R constants are right edges handed to drawRA, which starts each string at the edge
     * minus its width so that numbers of any length line up on the right.
     */
    private static final int COL_BUY_R = 192;  // right-aligned Buy price
    private static final int COL_SELL_R = 240;  // right-aligned Sell price
    /**
     * The three change columns also anchor the faint vertical dividers that drawMarketHeader draws
     * 2 px to their right.
     */
    private static final int COL_1D_R = 295;  // 1d % change
    private static final int COL_3D_R = 345;  // 3d % change
    private static final int COL_7D_R = 395;  // 7d % change
    /**
     * The Buy button spans x 400 to 428 and Sell spans 430 to 458, so the pair ends 2 px inside
     * the 460-wide panel.
     */
    private static final int COL_BTN_X = 400;
    private static final int COL_BTN2_X = 430;
    private static final int BTN_W = 28;
    private static final int BTN_H = 13;

    // ── Column x-positions — trade post ─────────────────────────────────────
    private static final int TP_ICON_X = PAD;
    private static final int TP_NAME_X = 24;
    private static final int TP_NAME_MAX = 130;
    /**
     * Trade post right edges. The item name budget in drawTradePostRows is measured against
     * TP_PRICE_R, so a longer seller name leaves less room for the item name.
     */
    private static final int TP_PRICE_R = 230;
    private static final int TP_QTY_R = 270;
    private static final int TP_EXPIRES_R = 360;
    /**
     * Each listing gets one button, Delist or Buy, spanning x 364 to 414.
     */
    private static final int TP_BTN_X = 364;
    private static final int TP_BTN_W = 50;
    private static final int TP_BTN_H = 13;

    // ── Palette ──────────────────────────────────────────────────────────────
    private static final int COL_BG = 0xFF1A1A2E;
    /**
     * Colours are ARGB ints as GuiGraphics.fill and drawString take them. The top byte is alpha,
     * so COL_PURPLE_GLOW at 0x33 is a faint tint laid over a row rather than a solid fill.
     */
    private static final int COL_PANEL = 0xFF16213E;
    private static final int COL_BORDER = 0xFF0F3460;
    private static final int COL_GOLD = 0xFFFFD700;
    private static final int COL_WHITE = 0xFFFFFFFF;
    private static final int COL_BLUE = 0xFF88CCFF;
    private static final int COL_YELLOW = 0xFFFFCC44;
    private static final int COL_GREEN = 0xFF44FF88;
    private static final int COL_RED = 0xFFFF5555;
    private static final int COL_GRAY = 0xFF888888;
    private static final int COL_LGRAY = 0xFFAAAAAA;
    private static final int COL_PURPLE = 0xFFCC88FF;
    private static final int COL_PURPLE_GLOW = 0x33882299;
    private static final int COL_TEAL = 0xFF44DDCC;

    // ── State ────────────────────────────────────────────────────────────────
    private boolean tradePostActive = false;
    /**
     * tradePostActive picks which view renderBg draws and which row buttons rebuildRows makes. The
     * market and the trade post each keep their own page index (currentPage and tpPage), so paging
     * one never moves the other.
     */
    private ItemCategory currentCategory = ItemCategory.ALL;
    private int currentPage = 0;
    /**
     * Read by getFilteredItems, so the row buttons and the drawn rows always filter with the same
     * text. It is changed through the search box's responder.
     */
    private String searchQuery = "";
    /**
     * Set during renderBg by drawMarketRows and cleared at the start of every renderBg, so it only
     * names a row under the cursor in the current frame. render reads it afterwards to decide
     * whether to draw the tooltip.
     */
    private MarketItem hoveredItem = null;

    /**
     * Row buttons are removed from the screen and recreated on every rebuildRows. categoryButtons
     * holds the category tabs and the trade post tab so they can be hidden together while the
     * inventory browser is open.
     */
    private final List<Button> itemButtons = new ArrayList<>();
    private final List<Button> tradeButtons = new ArrayList<>();
    private final List<Button> categoryButtons = new ArrayList<>();

    private Button prevBtn;
    private Button nextBtn;
    private Button tradePostTabBtn;
    private net.minecraft.client.gui.components.EditBox searchBox;

    // ── Confirmation popup state ─────────────────────────────────────────────
    private MarketItem confirmItem = null;
    /**
     * A non-null confirmItem means the market popup is open. confirmQty stays within
     * 1..confirmMaxQty through the minus, plus and MAX handlers in mouseClicked.
     */
    private boolean confirmIsBuy = true;
    private int confirmQty = 1;
    private int confirmMaxQty = 64;
    private long confirmUnitPrice = 0;
    /**
     * Written every frame by drawConfirmPopup. The click handler derives the same positions from
     * mkLayout() itself rather than reading these fields.
     */
    private int mkConfirmX, mkConfirmY, mkCancelX, mkCancelY;
    private int mkMinusX, mkMinusY, mkPlusX, mkPlusY, mkMaxX, mkMaxY;
    /**
     * Confirm and Cancel are 52 by 14, the minus and plus boxes 18 by 14, and MAX 28 by 14. Both
     * popups that have a quantity row share these sizes.
     */
    private static final int MK_BTN_W = 52, MK_BTN_H = 14;
    private static final int MK_QTY_W = 18, MK_QTY_H = 14;
    private static final int MK_MAX_W = 28, MK_MAX_H = 14;

    // ── Trade Post buy confirmation popup ────────────────────────────────────
    private PlayerListing tpConfirmListing = null;
    private int tpConfirmQty = 1;
    private int tpConfirmMaxQty = 1;
    // popup button layout
    private int tpConfirmX, tpConfirmY, tpCancelX, tpCancelY;
    private int tpMinusX, tpMinusY, tpPlusX, tpPlusY, tpMaxX, tpMaxY;

    // ── List item popup state ────────────────────────────────────────────────
    private boolean listingPopupOpen = false;
    /**
     * listingPriceStr is the text the player sees and types into, and listingPrice is its parsed
     * value. Every edit in this class keeps the number at 1 or more, even when the string is
     * empty.
     */
    private String listingItemId = "";
    private String listingItemName = "";
    private int listingQty = 0;
    private long listingMedian = 0;
    private long listingPrice = 1;
    private String listingPriceStr = "1";

    // layout (set each render frame)
    private int lpConfirmX, lpConfirmY, lpCancelX, lpCancelY;
    private int lpMinus1X, lpMinus1Y, lpPlus1X, lpPlus1Y;
    private int lpMinus10X, lpMinus10Y, lpPlus10X, lpPlus10Y;
    private int lpMinus50X, lpMinus50Y, lpPlus50X, lpPlus50Y;

    // ── Inventory Browser popup state ────────────────────────────────────────
    // Shows current inventory; only registry-backed items can be listed
    private boolean invBrowseOpen = false;
    /**
     * An empty invSelectedItemId means no item is picked. keyPressed and charTyped only capture
     * keys for the price entry while it is non-empty.
     */
    private String invSelectedItemId = "";
    private String invSelectedName = "";
    private int invSelectedQtyMax = 0;   // max available for selected item
    private int invSelectedQty = 1;      // how many to list
    private long invSelectedPrice = 1;

    /**
     * Kept in step with invSelectedPrice in the same way as the listing popup's string and number
     * pair: the string is what is drawn, the number is what is sent.
     */
    private String invSelectedPriceStr = "1";
    private long invSelectedMedian = 0;

    private int invScrollOffset = 0;

    // layout (set each render frame)
    private int ibConfirmX, ibConfirmY, ibCancelX, ibCancelY;
    private int ibQtyMinusX, ibQtyMinusY, ibQtyPlusX, ibQtyPlusY, ibQtyMaxX, ibQtyMaxY;
    private int ibPrM10X, ibPrM10Y, ibPrM1X, ibPrM1Y, ibPrP1X, ibPrP1Y, ibPrP10X, ibPrP10Y;
    private int ibPrM50X, ibPrM50Y, ibPrP50X, ibPrP50Y;

    /**
     * Page of the trade post list. It is reset to 0 whenever the trade post tab is pressed.
     */
    private int tpPage = 0;

    // ════════════════════════════════════════════════════════════════════════
    public MarketScreen(MarketMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // imageWidth and imageHeight must be set here, before init, because the base container
        // screen centres leftPos and topPos from them. For example, a 460-wide panel on a 960-wide
        // window starts at leftPos 250.
        this.imageWidth = W;
        this.imageHeight = H;
    }

    // ════════════════════════════════════════════════════════════════════════
    @Override
    protected void init() {
        super.init();
        // Every widget position below is an offset from leftPos and topPos, which super.init has
        // just computed from the image size.
        int x = this.leftPos, y = this.topPos;

        // Search box — sits between the title bar and the tab strip
        searchBox = new net.minecraft.client.gui.components.EditBox(
                font, x + PAD, y + 23, W - PAD * 2 - 80, 12, Component.literal("Search"));
        // The box spans x + 6 to x + 374 (368 wide). That matches the category tab area below it
        // and stops short of the trade post tab, which starts at x + 376.
        searchBox.setMaxLength(40);
        // init runs again on resize; the new box keeps the query that still filters the list.
        searchBox.setValue(searchQuery);
        searchBox.setHint(Component.literal("Search items..."));
        // Every edit jumps back to page 0 and rebuilds the buttons, because the old page number
        // may lie past the end of the shorter filtered list.
        searchBox.setResponder(q -> {
            searchQuery = q;
            currentPage = 0;
            rebuildRows();
        });
        addRenderableWidget(searchBox);

        // Category tabs — RARE gets no tab of its own
        ItemCategory[] allCats = ItemCategory.values();
        List<ItemCategory> catList = new ArrayList<>();
        for (ItemCategory c : allCats) if (c != ItemCategory.RARE) catList.add(c);
        ItemCategory[] cats = catList.toArray(new ItemCategory[0]);
        int tabAreaW = W - PAD * 2 - 80;
        // Tabs share the 368 px area by integer division. With eight tabs, each would get 46 px
        // and be drawn 44 wide, leaving a 2 px gap; any remainder of the division is left empty at
        // the right.
        int tabW = tabAreaW / cats.length;
        for (int i = 0; i < cats.length; i++) {
            ItemCategory cat = cats[i];
            Button catBtn = addRenderableWidget(
                    Button.builder(Component.literal(cat.getDisplayName()), b -> {
                                // Choosing a category also leaves the trade post view, so these
                                // tabs double as the way back to the market table.
                                tradePostActive = false;
                                currentCategory = cat;
                                currentPage = 0;
                                rebuildRows();
                            })
                            .bounds(x + PAD + i * tabW, y + 38, tabW - 2, 14).build());
            categoryButtons.add(catBtn);
        }

        // Trade Post tab button — placed at far right of the tab row
        tradePostTabBtn = addRenderableWidget(
                Button.builder(Component.literal("Trade Post"), b -> {
                            // Opening the trade post always starts at its first page. The market
                            // page index is left as it was.
                            tradePostActive = true;
                            tpPage = 0;
                            rebuildRows();
                        })
                        .bounds(x + W - PAD - 78, y + 38, 78, 14).build());
        // The trade post tab joins categoryButtons so that setPermanentWidgetsVisible hides and
        // shows it with the rest of the tab row.
        categoryButtons.add(tradePostTabBtn);

        // Pagination — anchored to bottom bar
        prevBtn = addRenderableWidget(
                Button.builder(Component.literal("<"), b -> {
                            // Each view pages with its own index. The guard stops at page 0,
                            // matching the greyed state that updatePaginationButtons gives the
                            // button.
                            if (tradePostActive) {
                                if (tpPage > 0) {
                                    tpPage--;
                                    rebuildRows();
                                }
                            } else {
                                if (currentPage > 0) {
                                    currentPage--;
                                    rebuildRows();
                                }
                            }
                        })
                        .bounds(x + PAD, y + H - 18, 20, 14).build());
        nextBtn = addRenderableWidget(
                Button.builder(Component.literal(">"), b -> {
                            if (tradePostActive) {
                                // getTpTotalPages sorts the listings again on each click, so the
                                // last page follows the listing count at that moment.
                                if (tpPage < getTpTotalPages() - 1) {
                                    tpPage++;
                                    rebuildRows();
                                }
                            } else {
                                if (currentPage < getTotalPages() - 1) {
                                    currentPage++;
                                    rebuildRows();
                                }
                            }
                        })
                        .bounds(x + W - PAD - 20, y + H - 18, 20, 14).build());

        // Builds the first set of row buttons for whichever view and page are current when init
        // runs.
        rebuildRows();
    }

    // ── Widget visibility helper ─────────────────────────────────────────────
    // Hides/shows the permanent UI widgets while the inventory browser is open.
    private void setPermanentWidgetsVisible(boolean visible) {
        // Hidden widgets are not drawn by super.render. Hiding them keeps the tabs, search box and
        // page buttons from showing through the translucent dark overlay that the browser draws
        // over the panel.
        categoryButtons.forEach(b -> b.visible = visible);
        if (searchBox != null) searchBox.visible = visible;
        if (prevBtn != null) prevBtn.visible = visible;
        if (nextBtn != null) nextBtn.visible = visible;
    }

    // ── Row rebuilding ───────────────────────────────────────────────────────
    public void rebuildRows() {
        // Old row buttons are taken off the screen before new ones are added; otherwise each
        // rebuild would stack another set of buttons on the same rows.
        itemButtons.forEach(this::removeWidget);
        itemButtons.clear();
        tradeButtons.forEach(this::removeWidget);
        tradeButtons.clear();

        if (tradePostActive) {
            rebuildTradePostRows();
        } else {
            rebuildItemRows();
        }

        // Pagination is refreshed after the rows so its active flags reflect the list that was
        // just built.
        updatePaginationButtons();
    }

    private List<MarketItem> getFilteredItems() {
        // Filters by category first, then by text. The query and both the display name and item id
        // are lower-cased with underscores turned into spaces, so the query "Iron_Ingot" becomes
        // "iron ingot" and matches an id containing "iron_ingot". A blank or null query returns
        // the category list unfiltered.
        List<MarketItem> items = MarketRegistry.getByCategory(currentCategory);
        if (searchQuery == null || searchQuery.isBlank()) return items;
        String q = searchQuery.toLowerCase().replace('_', ' ').trim();
        return items.stream()
                .filter(item -> {
                    String name = item.getDisplayName().toLowerCase().replace('_', ' ');
                    String id = item.getItemId().toLowerCase().replace('_', ' ');
                    return name.contains(q) || id.contains(q);
                })
                .collect(java.util.stream.Collectors.toList());
    }

    private int getTotalPages() {
        // Ceiling division with a floor of one page. For example, 17 items give (17 + 7) / 8 = 3
        // pages, and an empty list still reports 1, which keeps the label at "Page 1/1".
        return Math.max(1, (getFilteredItems().size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
    }

    private void rebuildItemRows() {
        List<MarketItem> items = getFilteredItems();
        int x = this.leftPos, y = this.topPos;
        // Page p covers indexes p × 8 to p × 8 + 7, and end is clipped to the list size, so a last
        // page holding 3 items gets 3 pairs of buttons. drawMarketRows uses the same slice, so
        // each button pair sits on the row drawn for that item.
        int start = currentPage * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, items.size());

        for (int i = start; i < end; i++) {
            MarketItem mi = items.get(i);
            // The third row on a page is at topPos + 78 + 2 × 20 = topPos + 118, and its buttons
            // sit 3 px lower.
            int ry = y + ROWS_START_Y + (i - start) * ROW_H;

            // Supply is read once, when the buttons are built, and the Buy button's active state
            // is only set here. A supply change shows on the button after the next rebuildRows.
            double itemSupply = menu.getSupply(mi.getItemId());
            Button buyBtn = addRenderableWidget(
                    Button.builder(Component.literal("Buy"),
                                    b -> openMarketConfirm(mi, true))
                            .bounds(x + COL_BTN_X, ry + 3, BTN_W, BTN_H).build());
            // 0.06 is the same cutoff drawItemTooltip uses to show OUT OF STOCK. Sell stays
            // enabled at any supply.
            buyBtn.active = itemSupply > 0.06; // disabled when out of stock
            itemButtons.add(buyBtn);
            Button sellBtn = addRenderableWidget(
                    Button.builder(Component.literal("Sell"),
                                    b -> openMarketConfirm(mi, false))
                            .bounds(x + COL_BTN2_X, ry + 3, BTN_W, BTN_H).build());
            itemButtons.add(sellBtn);
        }
    }

    // ── Trade Post helpers ───────────────────────────────────────────────────
    private List<PlayerListing> getSortedListings() {
        // Own listings come first. Within each group, the listing with the fewest ticks left comes
        // first. With no local player, every listing counts as someone else's. The stream sorts
        // into a new list, leaving the menu's own list order untouched.
        java.util.UUID myId = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID() : null;
        // now falls back to 0 when no level is loaded. The order stays consistent because every
        // listing is measured from the same tick.
        long now = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0;
        return menu.getListings().stream()
                .sorted((a, b) -> {
                    boolean aOwn = myId != null && a.getSellerUUID().equals(myId);
                    boolean bOwn = myId != null && b.getSellerUUID().equals(myId);
                    if (aOwn != bOwn) return aOwn ? -1 : 1;
                    return Long.compare(a.ticksRemaining(now), b.ticksRemaining(now));
                })
                .collect(java.util.stream.Collectors.toList());
    }

    private int getTpTotalPages() {
        // Same ceiling division as getTotalPages, applied to the sorted listings.
        return Math.max(1, (getSortedListings().size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
    }

    private void rebuildTradePostRows() {
        List<PlayerListing> listings = getSortedListings();
        int x = this.leftPos, y = this.topPos;
        int start = tpPage * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, listings.size());
        java.util.UUID myId = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID() : null;

        for (int i = start; i < end; i++) {
            PlayerListing listing = listings.get(i);
            int ry = y + ROWS_START_Y + (i - start) * ROW_H;
            // Your own listings get Delist, which sends only the listing id straight away.
            // Everyone else's get Buy, which opens the quantity popup instead of sending.
            boolean isOwn = myId != null && listing.getSellerUUID().equals(myId);

            if (isOwn) {
                Button delist = addRenderableWidget(
                        Button.builder(Component.literal("Delist"),
                                        b -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                                new com.telretro.network.packet.DelistPacket(
                                                        listing.getListingId().toString())))
                                .bounds(x + TP_BTN_X, ry + 3, TP_BTN_W, TP_BTN_H).build());
                tradeButtons.add(delist);
            } else {
                Button buy = addRenderableWidget(
                        Button.builder(Component.literal("Buy"),
                                        b -> openTpBuyConfirm(listing))
                                .bounds(x + TP_BTN_X, ry + 3, TP_BTN_W, TP_BTN_H).build());
                tradeButtons.add(buy);
            }
        }

        // "List from Inventory" button — only shown on trade post page
        Button listBtn = addRenderableWidget(
                Button.builder(Component.literal("+ List from Inventory"),
                                b -> openInvBrowse())
                        .bounds(x + W / 2 - 70, y + H - 20, 140, 14).build());
        tradeButtons.add(listBtn);
    }


    private void updatePaginationButtons() {
        // The active flags mirror the guards in the click handlers. For example, on the last of 3
        // pages (index 2), next is greyed because 2 < 3 − 1 is false.
        if (prevBtn != null) prevBtn.active = tradePostActive ? tpPage > 0 : currentPage > 0;
        if (nextBtn != null)
            nextBtn.active = tradePostActive ? tpPage < getTpTotalPages() - 1 : currentPage < getTotalPages() - 1;
    }

    // ── Confirmation popup ───────────────────────────────────────────────────
    private void openMarketConfirm(MarketItem mi, boolean isBuy) {
        menu.getMultiplier(mi.getItemId());
        // The price for the chosen side is stored in confirmUnitPrice. It stays fixed for the life
        // of the popup and is what the Total line multiplies.
        long buyP = menu.getBuyPrice(mi.getItemId());
        long sellP = menu.getSellPrice(mi.getItemId());
        confirmItem = mi;
        confirmIsBuy = isBuy;
        confirmUnitPrice = isBuy ? buyP : sellP;
        // Max qty = how many are affordable (buy, capped at 64) or 64 (sell)
        confirmMaxQty = isBuy
                ? (int) Math.max(1, Math.min(64, menu.getBalance() / Math.max(1, buyP)))
                : 64;
        // Each opening starts the count at 1, whatever was chosen the last time.
        confirmQty = 1;
    }

    private void openTpBuyConfirm(PlayerListing listing) {
        // The listing object itself is stored. The quantity limit is its quantity at this moment,
        // and Confirm later sends only the listing id and the chosen count.
        tpConfirmListing = listing;
        tpConfirmMaxQty = listing.getQuantity();
        tpConfirmQty = 1;
    }

    private void openInvBrowse() {
        // Opens the inventory browser
        invBrowseOpen = true;
        // Every opening starts with no item chosen and the price string "1", so nothing from a
        // previous visit carries over.
        invSelectedItemId = "";
        invSelectedName = "";
        invSelectedQtyMax = 0;
        invSelectedQty = 1;
        invSelectedPrice = 1;
        invSelectedPriceStr = "1";
        invScrollOffset = 0;
        // Hide all permanent widgets (tabs, search box, pagination) so they don't overlap
        setPermanentWidgetsVisible(false);
        // Row buttons are hidden too, since they would otherwise be drawn under the popup's
        // translucent overlay.
        itemButtons.forEach(b -> b.visible = false);
        tradeButtons.forEach(b -> b.visible = false);
    }

    private void selectInvItem(String itemId, String displayName, int qtyAvailable,
                               long defaultPrice, long median) {
        invSelectedItemId = itemId;
        invSelectedName = displayName;
        invSelectedQtyMax = qtyAvailable;
        // Both the price and its string start at defaultPrice, and typed digits are appended to
        // that string. For example, a default of 40 followed by the key 5 gives 405.
        invSelectedQty = qtyAvailable; // default to max available
        invSelectedPrice = defaultPrice;
        invSelectedPriceStr = String.valueOf(defaultPrice);
        invSelectedMedian = median;
    }

    private void submitInvListing() {
        // Nothing is sent without a picked item, or with a price or quantity below 1. After
        // sending, the browser closes without waiting for a reply.
        if (invSelectedItemId.isEmpty() || invSelectedPrice < 1 || invSelectedQty < 1) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.telretro.network.packet.CreateListingPacket(
                        invSelectedItemId, invSelectedQty, invSelectedPrice));
        closeInvBrowse();
    }

    private void closeInvBrowse() {
        invBrowseOpen = false;
        // Clearing the selected id also stops keyPressed and charTyped from capturing keys for the
        // price.
        invSelectedItemId = "";
        // Restore all permanent widgets
        setPermanentWidgetsVisible(true);
        itemButtons.forEach(b -> b.visible = true);
        tradeButtons.forEach(b -> b.visible = true);
    }

    private void adjustInvPrice(long delta) {
        // Floored at 1: a price of 30 minus 50 gives 1. Rewriting the string from the number
        // replaces whatever the player had typed, so the next typed digit appends to the new
        // value.
        invSelectedPrice = Math.max(1, invSelectedPrice + delta);
        invSelectedPriceStr = String.valueOf(invSelectedPrice);
    }

    private void adjustInvQty(int delta) {
        // Clamped to 1..invSelectedQtyMax. For example, with 12 available, +1 at 12 stays 12 and
        // −1 at 1 stays 1.
        invSelectedQty = Math.max(1, Math.min(invSelectedQtyMax, invSelectedQty + delta));
    }

    // ── Input ────────────────────────────────────────────────────────────────
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the topmost popup, in the same order render uses to pick which popup
        // to draw. Returning true keeps the base class from closing the whole screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // The browser is checked before the listing popup, then the two confirmation popups;
            // each branch closes just that one popup.
            if (invBrowseOpen) {
                closeInvBrowse();
                return true;
            }
            if (listingPopupOpen) {
                closeListingPopup();
                return true;
            }
            if (tpConfirmListing != null) {
                tpConfirmListing = null;
                return true;
            }
            if (confirmItem != null) {
                confirmItem = null;
                return true;
            }
        }

        // Inventory browser manual price entry
        if (invBrowseOpen && !invSelectedItemId.isEmpty()) {
            // Deleting the last digit leaves an empty string, shown as "$_", while the price falls
            // back to 1.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !invSelectedPriceStr.isEmpty()) {
                invSelectedPriceStr = invSelectedPriceStr.substring(0, invSelectedPriceStr.length() - 1);
                // Math.max keeps a typed 0 from becoming a price of 0; "0" typed alone is held as
                // price 1 while the string still reads 0.
                invSelectedPrice = invSelectedPriceStr.isEmpty() ? 1 :
                        Math.max(1, Long.parseLong(invSelectedPriceStr));
            }
            return true; // swallow all keys while an item is selected in the inv browser
        }
        // The listing popup edits its price the same way and also consumes every key while it is
        // open.
        if (listingPopupOpen) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !listingPriceStr.isEmpty()) {
                listingPriceStr = listingPriceStr.substring(0, listingPriceStr.length() - 1);
                listingPrice = listingPriceStr.isEmpty() ? 1 :
                        Math.max(1, Long.parseLong(listingPriceStr));
            }
            return true;
        }

        // While a buy or sell confirmation is open, keys go nowhere, so they cannot reach the
        // search box or the base screen behind the popup.
        if (confirmItem != null || tpConfirmListing != null) return true;
        // A focused search box receives keys directly, and the key is reported as handled. That
        // way keys pressed while typing a search are not also acted on by the base container
        // screen.
        if (searchBox != null && searchBox.isFocused()) {
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (invBrowseOpen && !invSelectedItemId.isEmpty()) {
            // Only digits are accepted, up to 9 of them, so the largest typeable price is
            // 999,999,999, well within a long. Other characters are dropped but still reported as
            // handled. The length check counts the current string, so a price set long by the step
            // buttons leaves fewer digits to add.
            if (c >= '0' && c <= '9' && invSelectedPriceStr.length() < 9) {
                invSelectedPriceStr += c;
                try {
                    invSelectedPrice = Math.max(1, Long.parseLong(invSelectedPriceStr));
                } catch (NumberFormatException ignored) {
                }
            }
            return true;
        }
        if (listingPopupOpen) {
            if (c >= '0' && c <= '9' && listingPriceStr.length() < 9) {
                listingPriceStr += c;
                try {
                    listingPrice = Math.max(1, Long.parseLong(listingPriceStr));
                } catch (NumberFormatException ignored) {
                }
            }
            return true;
        }
        if (confirmItem != null || tpConfirmListing != null) return true;
        // Typed characters go to the search box only while it has focus.
        if (searchBox != null && searchBox.isFocused()) return searchBox.charTyped(c, modifiers);
        return super.charTyped(c, modifiers);
    }

    // ── Shared popup layout constants ────────────────────────────────────────
    // Market confirmation popup: 210 × 104
    private int[] mkLayout() {
        // Returns {px, py, pw, ph, cx} for a popup centred in the panel. Here px = leftPos + (460
        // − 210) / 2 = leftPos + 125 and py = topPos + (276 − 104) / 2 = topPos + 86, and cx is
        // the panel centre at leftPos + 230.
        int pw = 210, ph = 104;
        int px = leftPos + (W - pw) / 2;
        int py = topPos + (H - ph) / 2;
        int cx = leftPos + W / 2;
        return new int[]{px, py, pw, ph, cx};
    }

    // Trade post buy popup: 210 × 116
    private int[] tpLayout() {
        // Same array order. The 116-tall popup gives py = topPos + 80.
        int pw = 210, ph = 116;
        int px = leftPos + (W - pw) / 2;
        int py = topPos + (H - ph) / 2;
        int cx = leftPos + W / 2;
        return new int[]{px, py, pw, ph, cx};
    }

    // List-item popup: 220 × 120
    private int[] lpLayout() {
        // Used by mouseClicked to work out the listing popup's hit boxes.
        int pw = 220, ph = 120;
        int px = leftPos + (W - pw) / 2;
        int py = topPos + (H - ph) / 2;
        int cx = leftPos + W / 2;
        return new int[]{px, py, pw, ph, cx};
    }

    // Inventory browser popup: 280 × 280, centered
    private int[] ibLayout() {
        // The 280-tall browser is taller than the 276-tall panel, so py = topPos + (276 − 280) / 2
        // = topPos − 2. It overhangs the panel by 2 px at the top and bottom.
        int pw = 280, ph = 280;
        int px = leftPos + (W - pw) / 2;
        int py = topPos + (H - ph) / 2;
        int cx = leftPos + W / 2;
        return new int[]{px, py, pw, ph, cx};
    }

    // Hit-testing with hit-box expansion for reliable clicks
    private static boolean btn(double mx, double my, int bx, int by, int bw, int bh) {
        // Each box grows by 2 px on every side, so a button at x 100 that is 18 wide accepts
        // clicks from 98 up to 120. Hover highlights use the exact box from inBounds, so a click
        // up to 2 px outside the drawn button still counts.
        return mx >= bx - 2 && mx < bx + bw + 2 && my >= by - 2 && my < by + bh + 2;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Inventory browser popup (topmost)
        if (invBrowseOpen) {
            handleInvBrowseClick(mx, my, btn);
            return true;
        }

        // Listing popup
        if (listingPopupOpen) {
            // Hit boxes are computed from lpLayout on each click, not read from the lp fields that
            // drawListingPopup writes.
            var L = lpLayout();
            int lpcx = L[4], lppy = L[1], lpph = L[3];
            int adjY = lppy + 66;
            int btnY = lppy + lpph - 22;
            // List It button
            if (btn(mx, my, lpcx - 52 - 4, btnY, 52, 14)) submitListing();
                // Cancel
            else if (btn(mx, my, lpcx + 4, btnY, 52, 14)) closeListingPopup();
                // -50
            else if (btn(mx, my, lpcx - 79, adjY, 24, 14)) adjustListingPrice(-50);
                // -10
            else if (btn(mx, my, lpcx - 52, adjY, 24, 14)) adjustListingPrice(-10);
                // -1
            else if (btn(mx, my, lpcx - 25, adjY, 24, 14)) adjustListingPrice(-1);
                // +1
            else if (btn(mx, my, lpcx + 2, adjY, 24, 14)) adjustListingPrice(1);
                // +10
            else if (btn(mx, my, lpcx + 29, adjY, 24, 14)) adjustListingPrice(10);
                // +50
            else if (btn(mx, my, lpcx + 56, adjY, 24, 14)) adjustListingPrice(50);
            return true;
        }

        // Trade post buy popup
        if (tpConfirmListing != null) {
            // Positions repeat drawTpBuyPopup's arithmetic: minus at cx − 32, the count at cx,
            // plus at cx + 14, and MAX at cx + 36. Confirm is at cx − 56 and Cancel at cx + 4, 90
            // px below the popup top.
            var L = tpLayout();
            int tpcx = L[4], tppy = L[1];
            int qtyY = tppy + 46;
            int BW = MK_QTY_W, GAP4 = 4;
            int minusX = tpcx - BW - 14;
            int plusX = tpcx + 14;
            int maxX = tpcx + 14 + BW + GAP4;
            int cfmX = tpcx - MK_BTN_W - 4;
            int canX = tpcx + 4;
            int btnY = tppy + 90;

            // With the 2 px growth, plus reaches cx + 34, which is where MAX's enlarged box
            // begins. The else-if order gives such a click to plus.
            if (btn(mx, my, minusX, qtyY, BW, MK_QTY_H)) {
                if (tpConfirmQty > 1) tpConfirmQty--;
            } else if (btn(mx, my, plusX, qtyY, BW, MK_QTY_H)) {
                if (tpConfirmQty < tpConfirmMaxQty) tpConfirmQty++;
            } else if (btn(mx, my, maxX, qtyY, MK_MAX_W, MK_MAX_H)) {
                tpConfirmQty = tpConfirmMaxQty;
            } else if (btn(mx, my, cfmX, btnY, MK_BTN_W, MK_BTN_H)) {
                // Only the listing id and the count are sent. The popup then closes by clearing
                // the listing; the rows are not rebuilt here.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.telretro.network.packet.BuyListingPacket(
                                tpConfirmListing.getListingId().toString(), tpConfirmQty));
                tpConfirmListing = null;
            } else if (btn(mx, my, canX, btnY, MK_BTN_W, MK_BTN_H)) {
                tpConfirmListing = null;
            }
            return true;
        }

        // Market confirmation popup
        if (confirmItem != null) {
            // Same layout as the trade post popup, but the quantity row sits at py + 36 and the
            // buttons at py + 78.
            var L = mkLayout();
            int mkcx = L[4], mkpy = L[1], mkph = L[3];
            int qtyY = mkpy + 36;
            int BW = MK_QTY_W, GAP4 = 4;
            int minusX = mkcx - BW - 14;          // center-32
            int plusX = mkcx + 14;                // center+14
            int maxX = mkcx + 14 + BW + GAP4;     // center+36
            int cfmX = mkcx - MK_BTN_W - 4;
            int canX = mkcx + 4;
            int btnY = mkpy + 78;

            if (btn(mx, my, minusX, qtyY, BW, MK_QTY_H)) {
                if (confirmQty > 1) confirmQty--;
            } else if (btn(mx, my, plusX, qtyY, BW, MK_QTY_H)) {
                if (confirmQty < confirmMaxQty) confirmQty++;
            } else if (btn(mx, my, maxX, qtyY, MK_MAX_W, MK_MAX_H)) {
                confirmQty = confirmMaxQty;
            } else if (btn(mx, my, cfmX, btnY, MK_BTN_W, MK_BTN_H)) {
                // A single Confirm sends either a buy or a sell packet carrying the item id and
                // the count. The unit price shown in the popup is not part of the packet.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        confirmIsBuy
                                ? new com.telretro.network.packet.BuyItemPacket(confirmItem.getItemId(), confirmQty)
                                : new com.telretro.network.packet.SellItemPacket(confirmItem.getItemId(), confirmQty));
                confirmItem = null;
            } else if (btn(mx, my, canX, btnY, MK_BTN_W, MK_BTN_H)) {
                confirmItem = null;
            }
            return true;
        }

        // With no popup open, clicks reach the widgets and slots through the base class.
        return super.mouseClicked(mx, my, btn);
    }

    private void adjustListingPrice(long delta) {
        // Floored at 1 like the browser's price, and the string is rewritten from the number.
        listingPrice = Math.max(1, listingPrice + delta);
        listingPriceStr = String.valueOf(listingPrice);
    }

    private void submitListing() {
        // Sends the stored item id, quantity and price, then closes the popup. Closing also resets
        // the price to 1 for the next listing.
        if (listingPrice < 1) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.telretro.network.packet.CreateListingPacket(
                        listingItemId, listingQty, listingPrice));
        closeListingPopup();
    }

    private void closeListingPopup() {
        // Only the price pair is reset. The item id, name and quantity are left as they are until
        // the next listing overwrites them.
        listingPopupOpen = false;
        listingPrice = 1;
        listingPriceStr = "1";
    }

    private static boolean inBounds(double mx, double my, int bx, int by, int bw, int bh) {
        // Half-open box: x runs from bx up to but not including bx + bw, so two boxes that touch
        // never both match.
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    // ── Render ───────────────────────────────────────────────────────────────
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and renderBg once.
        super.render(g, mx, my, pt);
        // Only one popup is drawn, picked in the same order in which keyPressed and mouseClicked
        // handle them. Each popup first lays its own dark overlay over the whole panel, covering
        // the widgets and rows drawn by super.render.
        if (invBrowseOpen) drawInvBrowsePopup(g, mx, my);
        else if (listingPopupOpen) drawListingPopup(g, mx, my);
        else if (tpConfirmListing != null) drawTpBuyPopup(g, mx, my);
        else if (confirmItem != null) drawConfirmPopup(g, mx, my);
        // hoveredItem was set by renderBg inside super.render during this frame. The trade post
        // popup and the inventory browser are only opened from trade post rows, where
        // tradePostActive already keeps this tooltip off.
        if (hoveredItem != null && confirmItem == null && !tradePostActive && !listingPopupOpen)
            drawItemTooltip(g, mx, my);
        // Vanilla slot tooltips
        this.renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = this.leftPos, y = this.topPos;
        // Reset before the rows are drawn, so a row hovered in an earlier frame never triggers the
        // tooltip.
        hoveredItem = null;

        // Background first, then a 1 px border on each of the four edges.
        g.fill(x, y, x + W, y + H, COL_BG);
        g.fill(x, y, x + W, y + 1, COL_BORDER);
        g.fill(x, y + H - 1, x + W, y + H, COL_BORDER);
        g.fill(x, y, x + 1, y + H, COL_BORDER);
        g.fill(x + W - 1, y, x + W, y + H, COL_BORDER);

        g.fill(x, y, x + W, y + 20, COL_PANEL);
        // The title text and its colour follow the active view.
        String title = tradePostActive ? "TRADE POST" : "MARKET";
        int titleCol = tradePostActive ? COL_TEAL : COL_GOLD;
        g.drawString(font, title, x + PAD, y + 6, titleCol);
        // The balance is drawn in short form, such as $12.3K, right-aligned 6 px from the panel's
        // right edge.
        String bal = formatBalance(menu.getBalance());
        g.drawString(font, bal, x + W - PAD - font.width(bal), y + 6, COL_WHITE);

        // Search bar panel — only drawn in the market view
        if (!tradePostActive) {
            g.fill(x + PAD - 1, y + 22, x + W - PAD + 1, y + 37, COL_PANEL);
        }
        g.fill(x, y + 37, x + W, y + 38, COL_BORDER);

        // Category row panel
        g.fill(x, y + 53, x + W, y + 54, COL_BORDER);
        if (tradePostActive) {
            // Tints the trade post tab's area, x + 376 to x + 454, while that view is active.
            g.fill(x + W - PAD - 78, y + 37, x + W - PAD, y + 54, 0x33AADDCC);
        }

        // Column header bar
        g.fill(x + 1, y + 54, x + W - 1, y + 76, COL_PANEL);

        if (!tradePostActive) {
            drawMarketHeader(g, x, y);
            drawMarketRows(g, mx, my, x, y);
        } else {
            drawTradePostHeader(g, x, y);
            drawTradePostRows(g, mx, my, x, y);
        }

        // Page numbers are shown one-based, so index 0 of 3 pages reads "Page 1/3".
        int totalPages = tradePostActive ? getTpTotalPages() : getTotalPages();
        int page = tradePostActive ? tpPage : currentPage;
        g.drawCenteredString(font, "Page " + (page + 1) + "/" + totalPages, x + W / 2, y + H - 14, COL_GRAY);
    }

    // ── Market item browse header ─────────────────────────────────────────────
    private void drawMarketHeader(GuiGraphics g, int x, int y) {
        int hy = y + 61;
        g.drawString(font, "Item", x + COL_NAME_X, hy, COL_GOLD, false);
        drawRA(g, "Buy", x + COL_BUY_R, hy, COL_BLUE);
        drawRA(g, "Sell", x + COL_SELL_R, hy, COL_YELLOW);
        drawRA(g, "1d", x + COL_1D_R, hy, COL_LGRAY);
        drawRA(g, "3d", x + COL_3D_R, hy, COL_LGRAY);
        drawRA(g, "7d", x + COL_7D_R, hy, COL_LGRAY);
        // The dividers run from the header bar at y + 54 down to y + H − 22 = y + 254, just above
        // the page label.
        int divTop = y + 54, divBot = y + H - 22;
        g.fill(x + COL_1D_R + 2, divTop, x + COL_1D_R + 3, divBot, 0x22FFFFFF);
        g.fill(x + COL_3D_R + 2, divTop, x + COL_3D_R + 3, divBot, 0x22FFFFFF);
        g.fill(x + COL_7D_R + 2, divTop, x + COL_7D_R + 3, divBot, 0x22FFFFFF);
        // A border line at y + 76 separates the header from the first row at y + 78.
        g.fill(x, y + ROWS_START_Y - 2, x + W, y + ROWS_START_Y - 1, COL_BORDER);
    }

    private void drawMarketRows(GuiGraphics g, int mx, int my, int x, int y) {
        // Uses the same filtered list and page slice as rebuildItemRows, so each drawn row lines
        // up with its Buy and Sell buttons.
        List<MarketItem> items = getFilteredItems();
        int start = currentPage * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, items.size());

        // The empty message appears only for a non-blank search. An empty category with no search
        // shows a blank table.
        if (items.isEmpty() && !searchQuery.isBlank()) {
            g.drawCenteredString(font, "No items match \"" + searchQuery + "\"", x + W / 2, y + ROWS_START_Y + 40, COL_GRAY);
        }

        for (int i = start; i < end; i++) {
            MarketItem mi = items.get(i);
            int row = i - start;
            int ry = y + ROWS_START_Y + row * ROW_H;
            boolean isRare = mi.getCategory() == ItemCategory.RARE;

            MarketMenu.DemandState demand = menu.getDemandState(mi.getItemId());

            // The row background takes the first case that applies: hover, rare, high demand,
            // rising, falling, then a faint stripe on even rows. A hovered rare row therefore
            // shows the hover shade, though the purple edge strip below is still drawn.
            if (inBounds(mx, my, x + 1, ry, W - 2, ROW_H)) {
                hoveredItem = mi;
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x22FFFFFF);
            } else if (isRare) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, COL_PURPLE_GLOW);
            } else if (demand == MarketMenu.DemandState.HIGH) {
                // Alpha swings between 0.10 × 85 = 8 and 1.0 × 85 = 85 on a sine of the wall
                // clock, one cycle about every 4.4 seconds (2π × 700 ms). It is shifted into the
                // top byte over an orange colour.
                double pulse = 0.55 + 0.45 * Math.sin(System.currentTimeMillis() / 700.0);
                int alpha = (int) (pulse * 85);
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, (alpha << 24) | 0x00FF6600);
            } else if (demand == MarketMenu.DemandState.RISING) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x22FFAA00);
            } else if (demand == MarketMenu.DemandState.FALLING) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x221144FF);
            } else if (row % 2 == 0) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x11FFFFFF);
            }

            if (isRare) {
                g.fill(x + 1, ry, x + 3, ry + ROW_H, 0xFFAA55FF);
            }

            // The item id is parsed as a resource location to find the icon. The icon is skipped
            // when the lookup yields null or air.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(mi.getItemId()));
            if (item != null && item != Items.AIR)
                g.renderItem(new ItemStack(item), x + COL_ICON_X, ry + 2);

            double mult = menu.getMultiplier(mi.getItemId());
            long buyP = menu.getBuyPrice(mi.getItemId());
            long sellP = menu.getSellPrice(mi.getItemId());

            int nameCol = isRare ? COL_PURPLE : COL_WHITE;

            String displayName = mi.getDisplayName();
            // The name budget is 192 − 24 − 30 = 138 px. Characters are cut one at a time from the
            // end until the name fits or only 4 remain, then ".." is appended, so the drawn text
            // can run slightly wider than the budget.
            int maxW = COL_BUY_R - COL_NAME_X - 30;
            String name = displayName;
            while (font.width(name) > maxW && name.length() > 4)
                name = name.substring(0, name.length() - 1);
            if (!name.equals(displayName)) name += "..";
            g.drawString(font, name, x + COL_NAME_X, ry + 6, nameCol, false);

            // Prices are drawn as whole dollars, right-aligned to the Buy and Sell column edges.
            drawRA(g, "$" + buyP, x + COL_BUY_R, ry + 6, COL_BLUE);
            drawRA(g, "$" + sellP, x + COL_SELL_R, ry + 6, COL_YELLOW);
            drawChange(g, menu.get1dChangePercent(mi.getItemId()), x + COL_1D_R, ry + 6);
            drawChange(g, menu.get3dChangePercent(mi.getItemId()), x + COL_3D_R, ry + 6);
            drawChange(g, menu.get7dChangePercent(mi.getItemId()), x + COL_7D_R, ry + 6);
        }
    }

    // ── Trade post listing header ─────────────────────────────────────────────
    private void drawTradePostHeader(GuiGraphics g, int x, int y) {
        int hy = y + 61;
        g.drawString(font, "Item / Seller", x + TP_NAME_X, hy, COL_TEAL, false);
        drawRA(g, "Price/u", x + TP_PRICE_R, hy, COL_BLUE);
        drawRA(g, "Qty", x + TP_QTY_R, hy, COL_LGRAY);
        drawRA(g, "Expires", x + TP_EXPIRES_R, hy, COL_LGRAY);
        g.fill(x, y + ROWS_START_Y - 2, x + W, y + ROWS_START_Y - 1, COL_BORDER);
    }

    private void drawTradePostRows(GuiGraphics g, int mx, int my, int x, int y) {
        List<PlayerListing> listings = getSortedListings();
        int start = tpPage * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, listings.size());
        long now = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0;
        java.util.UUID myId = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getUUID() : null;

        // The empty-list hint is hidden while either listing popup is open.
        if (listings.isEmpty() && !listingPopupOpen && !invBrowseOpen) {
            g.drawCenteredString(font, "No listings yet. Click + List from Inventory to list an item.",
                    x + W / 2, y + ROWS_START_Y + 40, COL_GRAY);
        }

        for (int i = start; i < end; i++) {
            PlayerListing listing = listings.get(i);
            int row = i - start;
            int ry = y + ROWS_START_Y + row * ROW_H;
            boolean isOwn = myId != null && listing.getSellerUUID().equals(myId);

            // Own listings get a teal wash in place of the even-row stripe.
            if (isOwn) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x22AADDCC);
            } else if (row % 2 == 0) {
                g.fill(x + 1, ry, x + W - 1, ry + ROW_H, 0x11FFFFFF);
            }

            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(listing.getItemId()));
            if (item != null && item != Items.AIR)
                g.renderItem(new ItemStack(item), x + TP_ICON_X, ry + 2);

            String itemName = listing.getItemStack().getHoverName().getString();
            // The name budget shrinks by the width of the seller text. With a 40 px seller suffix
            // it is 230 − 24 − 40 − 10 = 156 px. Names are cut down to no fewer than 3 characters
            // before ".." is added.
            int maxNameW = TP_PRICE_R - TP_NAME_X
                    - font.width(" — " + listing.getSellerName()) - 10;
            String truncName = itemName;
            while (font.width(truncName) > maxNameW && truncName.length() > 3)
                truncName = truncName.substring(0, truncName.length() - 1);
            if (!truncName.equals(itemName)) truncName += "..";

            String monopolyHolder = menu.getMonopolyHolder(listing.getItemId());
            // The crown and gold colour appear only when the menu's monopoly holder name equals
            // this listing's seller name exactly.
            boolean isMonopoly = monopolyHolder != null && monopolyHolder.equals(listing.getSellerName());

            g.drawString(font, truncName, x + TP_NAME_X, ry + 2,
                    isOwn ? COL_TEAL : COL_WHITE, false);
            String sellerDisplay = " — " + listing.getSellerName() + (isMonopoly ? " 👑" : "");
            g.drawString(font, sellerDisplay,
                    x + TP_NAME_X + font.width(truncName), ry + 2,
                    isMonopoly ? COL_GOLD : COL_LGRAY, false);

            long medianPrice = getClientMedianPrice(listing);
            // The price is coloured by its ratio to the item's median. With a median of 100, a
            // price of 80 (ratio 0.80) is green, 105 is white and 120 is red. A median of 0,
            // including items missing from MarketRegistry, counts as ratio 1 and stays white.
            double ratio = medianPrice > 0 ? listing.getPricePerUnit() / (double) medianPrice : 1.0;
            int priceCol = ratio < 0.85 ? COL_GREEN : ratio <= 1.08 ? COL_WHITE : COL_RED;
            drawRA(g, "$" + listing.getPricePerUnit(), x + TP_PRICE_R, ry + 6, priceCol);
            drawRA(g, "x" + listing.getQuantity(), x + TP_QTY_R, ry + 6, COL_LGRAY);

            // Ticks are turned into seconds at 20 per second, and minutes round down. For example,
            // 2,500 ticks are 125 s and show "2m", 900 ticks show "45s", and 0 or fewer show
            // "Expiring...".
            long ticksLeft = listing.ticksRemaining(now);
            String expiresStr;
            if (ticksLeft <= 0) {
                expiresStr = "Expiring...";
            } else {
                long secondsLeft = ticksLeft / 20;
                long minsLeft = secondsLeft / 60;
                expiresStr = minsLeft > 0 ? minsLeft + "m" : secondsLeft + "s";
            }
            drawRA(g, expiresStr, x + TP_EXPIRES_R, ry + 6, COL_GRAY);
        }
    }

    // median price of the item the listing is for
    private long getClientMedianPrice(PlayerListing listing) {
        // Returns 0 for items not in MarketRegistry, which the row colouring treats as having no
        // reference price. Otherwise it returns the menu's median buy price.
        java.util.Optional<MarketItem> opt =
                MarketRegistry.getById(listing.getItemId());
        if (opt.isEmpty()) return 0;
        return menu.getMedianBuyPrice(listing.getItemId());
    }

    // ── Item tooltip ──────────────────────────────────────────────────────────
    private void drawItemTooltip(GuiGraphics g, int mx, int my) {
        // Builds five lines from the hovered row's id (name, price position, demand, median and
        // supply), then sizes a box to fit and places it beside the cursor.
        MarketItem mi = hoveredItem;
        String id = mi.getItemId();

        // Supply is a fraction that the tooltip shows times 100 as units, so 0.73 reads "73 units
        // LOW". At 0.06 or less the figure is replaced by OUT OF STOCK, the same cutoff that greys
        // the Buy button.
        double supply = menu.getSupply(id);

        double mult = menu.getMultiplier(id);
        long buyP = menu.getBuyPrice(mi.getItemId());

        long medianP = menu.getMedianBuyPrice(id);
        // The label reads "7d Median" only when the menu reports seven days of history. The value
        // shown is the same median either way.
        String medianLabel = menu.has7dHistory(id) ? "7d Median:  $" : "Market:  $";

        // ── Supply tag ──
        String supplyTag;
        int supplyCol;
        // Supply bands are checked from the low end first: 0.24 is CRITICAL, 0.6 is LOW, 1.0 is
        // Normal, 1.5 is HIGH and 2.5 is FLOODED. Values from 0.80 to 1.4, both included, are
        // Normal.
        if (supply < 0.25) {
            supplyTag = "CRITICAL";
            supplyCol = 0xFFFF4444;
        } else if (supply < 0.50) {
            supplyTag = "SCARCE";
            supplyCol = 0xFFFF8844;
        } else if (supply < 0.80) {
            supplyTag = "LOW";
            supplyCol = 0xFFFFCC44;
        } else if (supply > 2.0) {
            supplyTag = "FLOODED";
            supplyCol = 0xFF4488FF;
        } else if (supply > 1.4) {
            supplyTag = "HIGH";
            supplyCol = 0xFF88AAFF;
        } else {
            supplyTag = "Normal";
            supplyCol = 0xFF44FF88;
        }

        // ── Demand tag + colour ──
        MarketMenu.DemandState demandState = menu.getDemandState(id);
        String demandLabel;
        int demandCol;
        // Any demand state other than HIGH, RISING or FALLING falls to the moderate label in grey.
        switch (demandState) {
            case HIGH -> {
                demandLabel = "⚡ HIGH DEMAND";
                demandCol = 0xFFFF6600;
            }
            case RISING -> {
                demandLabel = "⬆ RISING DEMAND";
                demandCol = 0xFFFFAA00;
            }
            case FALLING -> {
                demandLabel = "⬇ DEMAND FALLING";
                demandCol = 0xFF6688FF;
            }
            default -> {
                demandLabel = "~ MODERATE DEMAND";
                demandCol = COL_GRAY;
            }
        }

        // ── Market price label ──
        String mktPositionLabel;
        int mktPositionCol;
        // Matches the exact strings returned by getMarketLabel. Any other string falls to the "At
        // Market" line.
        switch (menu.getMarketLabel(id, buyP)) {
            case "Above Market" -> {
                mktPositionLabel = "▲ Above Market Price";
                mktPositionCol = 0xFFFF6666;
            }
            case "Below Market" -> {
                mktPositionLabel = "▼ Below Market Price";
                mktPositionCol = 0xFF66FF88;
            }
            default -> {
                mktPositionLabel = "● At Market Price";
                mktPositionCol = COL_GRAY;
            }
        }

        // Lines: {left, right, col}
        // For plain single-colour lines use right=null.
        // For two-tone lines set both.
        Object[][] lines = {
                {mi.getDisplayName(), null, COL_WHITE},
                {mktPositionLabel, null, mktPositionCol},
                {demandLabel, null, demandCol},
                {medianLabel + medianP, null, COL_LGRAY},
                // Out of stock replaces the supply figure
                (supply <= 0.06)
                        ? new Object[]{"Supply:  ", "OUT OF STOCK", 0xFFFF4444}
                        : new Object[]{"Supply:  ",
                        (int) Math.round(supply * 100) + " units  " + supplyTag, supplyCol},

        };

        // The width is the widest line plus 14 px of padding. A two-part line is measured as label
        // plus value, since the two are drawn side by side.
        int tw = 0;
        for (Object[] line : lines) {
            int w = font.width((String) line[0]);
            if (line[1] != null) w += font.width((String) line[1]);
            tw = Math.max(tw, w);
        }
        tw += 14;
        // Each line takes 11 px and the box adds 8 px, so five lines make 5 × 11 + 8 = 63 px,
        // placed 6 px above the cursor. The box moves left of the cursor if it would pass the
        // panel's right edge minus 4, and below it if it would rise above the panel top plus 4.
        int th = lines.length * 11 + 8;
        int tx = mx + 12, ty = my - th - 6;
        if (tx + tw > leftPos + W - 4) tx = mx - tw - 6;
        if (ty < topPos + 4) ty = my + 16;

        g.fill(tx, ty, tx + tw, ty + th, 0xEE0D1117);
        g.fill(tx, ty, tx + tw, ty + 1, COL_BORDER);
        g.fill(tx, ty + th - 1, tx + tw, ty + th, COL_BORDER);
        g.fill(tx, ty, tx + 1, ty + th, COL_BORDER);
        g.fill(tx + tw - 1, ty, tx + tw, ty + th, COL_BORDER);

        int ly = ty + 5;
        for (Object[] line : lines) {
            String label = (String) line[0];
            String value = (String) line[1]; // null = single-colour label
            int col = (Integer) line[2];
            if (value == null) {
                g.drawString(font, label, tx + 6, ly, col, false);
            } else {
                // Two-part lines draw the label in grey and only the value in the line's colour.
                g.drawString(font, label, tx + 6, ly, COL_LGRAY, false);
                g.drawString(font, value, tx + 6 + font.width(label), ly, col, false);
            }
            ly += 11;
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────
    private void drawRA(GuiGraphics g, String text, int rightEdgeX, int y, int colour) {
        // Right-aligns text by starting at the edge minus its width, so every value in a column
        // ends at the same x.
        g.drawString(font, text, rightEdgeX - font.width(text), y, colour, false);
    }

    private void drawChange(GuiGraphics g, double pct, int rightEdgeX, int y) {
        String text;
        int col;
        // Moves under half a percent show a dash. Others get one decimal and a colour by sign:
        // 2.34 shows "+2.3%" in green and −3.14 shows "-3.1%" in red.
        if (Math.abs(pct) < 0.5) {
            text = "─";
            col = COL_GRAY;
        } else if (pct > 0) {
            text = String.format("+%.1f%%", pct);
            col = COL_GREEN;
        } else {
            text = String.format("%.1f%%", pct);
            col = COL_RED;
        }
        g.drawString(font, text, rightEdgeX - font.width(text), y, col, false);
    }

    /**
     * Overriding with an empty body stops the base container screen from drawing its title and
     * inventory labels over the custom layout.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Intentionally empty — we draw everything in renderBg and render
    }

    // ── Confirmation popup (Market Browse) ───────────────────────────────────
    private void drawConfirmPopup(GuiGraphics g, int mx, int my) {
        int sx = leftPos, sy = topPos;
        // A mostly opaque black overlay over the whole panel dims the table and widgets behind the
        // popup.
        g.fill(sx, sy, sx + W, sy + H, 0xCC000000);

        var L = mkLayout();
        int px = L[0], py = L[1], pw = L[2], ph = L[3], cx = L[4];

        drawPanel(g, px, py, pw, ph);

        String action = confirmIsBuy ? "BUY" : "SELL";
        int actionCol = confirmIsBuy ? COL_BLUE : COL_YELLOW;
        String itemName = confirmItem.getDisplayName();
        // Names wider than 186 px (pw − 24) are cut to their first 14 characters plus "..".
        if (font.width(itemName) > pw - 24) itemName = itemName.substring(0, 14) + "..";

        g.drawCenteredString(font, action + ": " + itemName, cx, py + 8, actionCol);
        g.drawCenteredString(font, "$" + confirmUnitPrice + " each", cx, py + 20, COL_WHITE);

        // Qty row: [-]  xN  [+]  [MAX]
        int qtyY = py + 36;
        int BW = MK_QTY_W, GAP4 = 4;
        // These are the positions mouseClicked recomputes: minus at cx − 32, the count centred at
        // cx, plus at cx + 14 and MAX at cx + 36.
        mkMinusX = cx - BW - 14;
        mkMinusY = qtyY;
        mkPlusX = cx + 14;
        mkPlusY = qtyY;
        mkMaxX = cx + 14 + BW + GAP4;
        mkMaxY = qtyY;
        boolean hM = inBounds(mx, my, mkMinusX, mkMinusY, BW, MK_QTY_H);
        boolean hP = inBounds(mx, my, mkPlusX, mkPlusY, BW, MK_QTY_H);
        boolean hMax = inBounds(mx, my, mkMaxX, mkMaxY, MK_MAX_W, MK_MAX_H);
        g.fill(mkMinusX, mkMinusY, mkMinusX + BW, mkMinusY + MK_QTY_H, hM ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "-", mkMinusX + BW / 2, mkMinusY + 3, COL_WHITE);
        g.drawCenteredString(font, "x" + confirmQty, cx, qtyY + 3, COL_WHITE);
        g.fill(mkPlusX, mkPlusY, mkPlusX + BW, mkPlusY + MK_QTY_H, hP ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "+", mkPlusX + BW / 2, mkPlusY + 3, COL_WHITE);

        g.fill(mkMaxX, mkMaxY, mkMaxX + MK_MAX_W, mkMaxY + MK_MAX_H, hMax ? 0xFF886600 : 0xFF554400);
        g.drawCenteredString(font, "MAX", mkMaxX + MK_MAX_W / 2, mkMaxY + 3, COL_GOLD);

        // The total is the unit price times the count, so 12 each at x5 shows $60.
        g.drawCenteredString(font, "Total: $" + (confirmUnitPrice * confirmQty), cx, py + 60, COL_GOLD);

        int btnY = py + 78;
        mkConfirmX = cx - MK_BTN_W - 4;
        mkConfirmY = btnY;
        mkCancelX = cx + 4;
        mkCancelY = btnY;
        boolean hC = inBounds(mx, my, mkConfirmX, mkConfirmY, MK_BTN_W, MK_BTN_H);
        boolean hX = inBounds(mx, my, mkCancelX, mkCancelY, MK_BTN_W, MK_BTN_H);
        g.fill(mkConfirmX, mkConfirmY, mkConfirmX + MK_BTN_W, mkConfirmY + MK_BTN_H, hC ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "Confirm", mkConfirmX + MK_BTN_W / 2, mkConfirmY + 3, COL_WHITE);
        g.fill(mkCancelX, mkCancelY, mkCancelX + MK_BTN_W, mkCancelY + MK_BTN_H, hX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Cancel", mkCancelX + MK_BTN_W / 2, mkCancelY + 3, COL_WHITE);
    }

    /**
     * Same pattern as the market popup with an extra seller line. The quantity row and total sit
     * 10 px lower and the buttons 12 px lower, matching the offsets mouseClicked uses.
     */
    private void drawTpBuyPopup(GuiGraphics g, int mx, int my) {
        int sx = leftPos, sy = topPos;
        g.fill(sx, sy, sx + W, sy + H, 0xCC000000);

        var L = tpLayout();
        int px = L[0], py = L[1], pw = L[2], ph = L[3], cx = L[4];

        drawPanel(g, px, py, pw, ph);

        String itemName = tpConfirmListing.getItemStack().getHoverName().getString();
        if (font.width(itemName) > pw - 24) itemName = itemName.substring(0, 14) + "..";

        g.drawCenteredString(font, "BUY: " + itemName, cx, py + 8, COL_TEAL);
        g.drawCenteredString(font, "from " + tpConfirmListing.getSellerName(), cx, py + 19, COL_LGRAY);
        g.drawCenteredString(font, "$" + tpConfirmListing.getPricePerUnit() + "/unit", cx, py + 30, COL_WHITE);

        // Qty row
        int qtyY = py + 46;
        int BW = MK_QTY_W, GAP4 = 4;
        tpMinusX = cx - BW - 14;
        tpMinusY = qtyY;
        tpPlusX = cx + 14;
        tpPlusY = qtyY;
        tpMaxX = cx + 14 + BW + GAP4;
        tpMaxY = qtyY;
        boolean hM = inBounds(mx, my, tpMinusX, tpMinusY, BW, MK_QTY_H);
        boolean hP = inBounds(mx, my, tpPlusX, tpPlusY, BW, MK_QTY_H);
        boolean hMax = inBounds(mx, my, tpMaxX, tpMaxY, MK_MAX_W, MK_MAX_H);
        g.fill(tpMinusX, tpMinusY, tpMinusX + BW, tpMinusY + MK_QTY_H, hM ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "-", tpMinusX + BW / 2, tpMinusY + 3, COL_WHITE);
        g.drawCenteredString(font, "x" + tpConfirmQty, cx, qtyY + 3, COL_WHITE);
        g.fill(tpPlusX, tpPlusY, tpPlusX + BW, tpPlusY + MK_QTY_H, hP ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "+", tpPlusX + BW / 2, tpPlusY + 3, COL_WHITE);

        g.fill(tpMaxX, tpMaxY, tpMaxX + MK_MAX_W, tpMaxY + MK_MAX_H, hMax ? 0xFF886600 : 0xFF554400);
        g.drawCenteredString(font, "MAX", tpMaxX + MK_MAX_W / 2, tpMaxY + 3, COL_GOLD);

        // The total uses the listing's own price per unit, not a market price.
        long total = tpConfirmListing.getPricePerUnit() * tpConfirmQty;
        g.drawCenteredString(font, "Total: $" + total, cx, py + 70, COL_GOLD);

        int btnY = py + 90;
        tpConfirmX = cx - MK_BTN_W - 4;
        tpConfirmY = btnY;
        tpCancelX = cx + 4;
        tpCancelY = btnY;
        boolean hC = inBounds(mx, my, tpConfirmX, tpConfirmY, MK_BTN_W, MK_BTN_H);
        boolean hX = inBounds(mx, my, tpCancelX, tpCancelY, MK_BTN_W, MK_BTN_H);
        g.fill(tpConfirmX, tpConfirmY, tpConfirmX + MK_BTN_W, tpConfirmY + MK_BTN_H, hC ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "Confirm", tpConfirmX + MK_BTN_W / 2, tpConfirmY + 3, COL_WHITE);
        g.fill(tpCancelX, tpCancelY, tpCancelX + MK_BTN_W, tpCancelY + MK_BTN_H, hX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Cancel", tpCancelX + MK_BTN_W / 2, tpCancelY + 3, COL_WHITE);
    }

    // ── List item popup ───────────────────────────────────────────────────────
    private void drawListingPopup(GuiGraphics g, int mx, int my) {
        int sx = leftPos, sy = topPos;
        g.fill(sx, sy, sx + W, sy + H, 0xCC000000);

        int pw = 220, ph = 136;
        int px = sx + (W - pw) / 2;
        int py = sy + (H - ph) / 2;

        drawPanel(g, px, py, pw, ph);
        int cx = sx + W / 2;

        // The header shows the item name, then the quantity and the reference median for the item
        // on the next line.
        g.drawCenteredString(font, "LIST: " + listingItemName, cx, py + 8, COL_TEAL);
        g.drawCenteredString(font, "Qty: " + listingQty + "   " +
                (menu.has7dHistory(listingItemId) ? "7d Median" : "Market") + ": $" + menu.getMedianBuyPrice(listingItemId), cx, py + 20, COL_LGRAY);
        g.drawCenteredString(font, "Price per unit:", cx, py + 38, COL_WHITE);

        String priceDisplay = "$" + (listingPriceStr.isEmpty() ? "_" : listingPriceStr);
        g.drawCenteredString(font, priceDisplay, cx, py + 52, COL_GOLD);

        int lpBW = 24, lpGap = 3;
        // Six 24 px buttons with 3 px gaps make a 159 px group centred on cx. So −50 starts at cx
        // − 79, and each following button is 27 px further right.
        int groupW = 6 * lpBW + 5 * lpGap;
        lpMinus50X = cx - groupW / 2;
        lpMinus50Y = py + 66;
        lpMinus10X = lpMinus50X + lpBW + lpGap;
        lpMinus10Y = lpMinus50Y;
        lpMinus1X = lpMinus10X + lpBW + lpGap;
        lpMinus1Y = lpMinus50Y;
        lpPlus1X = lpMinus1X + lpBW + lpGap;
        lpPlus1Y = lpMinus50Y;
        lpPlus10X = lpPlus1X + lpBW + lpGap;
        lpPlus10Y = lpMinus50Y;
        lpPlus50X = lpPlus10X + lpBW + lpGap;
        lpPlus50Y = lpMinus50Y;

        boolean hM50 = inBounds(mx, my, lpMinus50X, lpMinus50Y, lpBW, 14);
        boolean hM10 = inBounds(mx, my, lpMinus10X, lpMinus10Y, lpBW, 14);
        boolean hM1 = inBounds(mx, my, lpMinus1X, lpMinus1Y, lpBW, 14);
        boolean hP1 = inBounds(mx, my, lpPlus1X, lpPlus1Y, lpBW, 14);
        boolean hP10 = inBounds(mx, my, lpPlus10X, lpPlus10Y, lpBW, 14);
        boolean hP50 = inBounds(mx, my, lpPlus50X, lpPlus50Y, lpBW, 14);

        g.fill(lpMinus50X, lpMinus50Y, lpMinus50X + lpBW, lpMinus50Y + 14, hM50 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "-50", lpMinus50X + lpBW / 2, lpMinus50Y + 3, COL_RED);
        g.fill(lpMinus10X, lpMinus10Y, lpMinus10X + lpBW, lpMinus10Y + 14, hM10 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "-10", lpMinus10X + lpBW / 2, lpMinus10Y + 3, COL_RED);
        g.fill(lpMinus1X, lpMinus1Y, lpMinus1X + lpBW, lpMinus1Y + 14, hM1 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "-1", lpMinus1X + lpBW / 2, lpMinus1Y + 3, COL_RED);
        g.fill(lpPlus1X, lpPlus1Y, lpPlus1X + lpBW, lpPlus1Y + 14, hP1 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "+1", lpPlus1X + lpBW / 2, lpPlus1Y + 3, COL_GREEN);
        g.fill(lpPlus10X, lpPlus10Y, lpPlus10X + lpBW, lpPlus10Y + 14, hP10 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "+10", lpPlus10X + lpBW / 2, lpPlus10Y + 3, COL_GREEN);
        g.fill(lpPlus50X, lpPlus50Y, lpPlus50X + lpBW, lpPlus50Y + 14, hP50 ? 0xFF555555 : 0xFF333333);
        g.drawCenteredString(font, "+50", lpPlus50X + lpBW / 2, lpPlus50Y + 3, COL_GREEN);

        g.drawCenteredString(font, "use buttons to adjust", cx, py + 84, COL_GRAY);

        // Sell chance estimate from the client-side median price
        long medRef = menu.getMedianBuyPrice(listingItemId);
        // At or above twice the median, the listing is reported as never selling. A median of 0 or
        // less hides the label entirely.
        long neverFloor = medRef * 2L;
        String chanceLabel;
        int chanceColour;
        if (listingPrice <= 0 || medRef <= 0) {
            chanceLabel = "";
            chanceColour = COL_GRAY;
        } else if (listingPrice >= neverFloor) {
            chanceLabel = "§cWill never sell (above 2× market)";
            chanceColour = 0xFFFF4444;
        } else {
            // The cap is piecewise linear in price divided by median, with the pieces joined at
            // each step: 0.85 up to 0.80, then 0.65 at 1.00, 0.50 at 1.10, 0.35 at 1.20, 0.20 at
            // 1.30, 0.10 at 1.50, 0.03 at 1.75, reaching 0 at 2.00. For example, 105 against a
            // median of 100 gives 0.65 − 0.5 × 0.15 = 0.575.
            double ratio = (double) listingPrice / medRef;
            // Piecewise cap by price/median ratio
            double cap;
            if (ratio <= 0.80) cap = 0.85;
            else if (ratio <= 1.00) cap = 0.85 - (ratio - 0.80) / 0.20 * (0.85 - 0.65);
            else if (ratio <= 1.10) cap = 0.65 - (ratio - 1.00) / 0.10 * (0.65 - 0.50);
            else if (ratio <= 1.20) cap = 0.50 - (ratio - 1.10) / 0.10 * (0.50 - 0.35);
            else if (ratio <= 1.30) cap = 0.35 - (ratio - 1.20) / 0.10 * (0.35 - 0.20);
            else if (ratio <= 1.50) cap = 0.20 - (ratio - 1.30) / 0.20 * 0.10;
            else if (ratio <= 1.75) cap = 0.10 - (ratio - 1.50) / 0.25 * 0.07;
            else cap = 0.03 * (1.0 - (ratio - 1.75) / 0.25);
            // Supply modifier
            double supply = menu.getSupply(listingItemId);
            // Low supply (0.35 or less) raises the estimate by a fifth, and high supply (1.8 or
            // more) halves it. For example, 0.575 becomes 0.69 at a supply of 0.3.
            if (supply <= 0.35) cap = Math.min(1.0, cap * 1.2);
            else if (supply >= 1.8) cap *= 0.5;
            // Demand modifier
            cap = Math.max(0.001, cap);
            // The demand modifier scales the cap by 1 + mod / 2, so a modifier of 0.2 gives ×1.1
            // and 0.69 becomes 0.759. The 0.001 floors before and after keep the result positive
            // even for a strongly negative modifier.
            double demandMod = menu.getDemandModifier(listingItemId);
            cap *= (1.0 + demandMod * 0.5);
            cap = Math.max(0.001, Math.min(1.0, cap));
            // Shown as a whole percent capped at 99, so 0.759 reads 76% in green. The bands at 65,
            // 40 and 15 set both the colour and the wording.
            int capPct = Math.min(99, (int) Math.round(cap * 100));
            if (capPct >= 65) {
                chanceLabel = "Buy chance: " + capPct + "%";
                chanceColour = 0xFF44FF44;
            } else if (capPct >= 40) {
                chanceLabel = "Buy chance: " + capPct + "%";
                chanceColour = 0xFFFFDD00;
            } else if (capPct >= 15) {
                chanceLabel = "Buy chance: " + capPct + "% — slow";
                chanceColour = 0xFFFF8800;
            } else {
                chanceLabel = "Buy chance: " + capPct + "% — unlikely";
                chanceColour = 0xFFFF4444;
            }
        }
        if (!chanceLabel.isEmpty()) {
            g.drawCenteredString(font, chanceLabel, cx, py + 94, chanceColour);
        }

        // The buttons sit 22 px above the bottom of the popup as drawn here.
        int btnY = py + ph - 22;
        lpConfirmX = cx - 52 - 4;
        lpConfirmY = btnY;
        lpCancelX = cx + 4;
        lpCancelY = btnY;
        boolean hC = inBounds(mx, my, lpConfirmX, lpConfirmY, 52, 14);
        boolean hX = inBounds(mx, my, lpCancelX, lpCancelY, 52, 14);
        g.fill(lpConfirmX, lpConfirmY, lpConfirmX + 52, lpConfirmY + 14, hC ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "List It", lpConfirmX + 26, lpConfirmY + 3, COL_WHITE);
        g.fill(lpCancelX, lpCancelY, lpCancelX + 52, lpCancelY + 14, hX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Cancel", lpCancelX + 26, lpCancelY + 3, COL_WHITE);
    }

    // ── Shared popup panel helper ─────────────────────────────────────────────
    private void drawPanel(GuiGraphics g, int px, int py, int pw, int ph) {
        // Fills the panel colour, then draws a 1 px border on each edge, the same frame renderBg
        // gives the main screen.
        g.fill(px, py, px + pw, py + ph, COL_PANEL);
        g.fill(px, py, px + pw, py + 1, COL_BORDER);
        g.fill(px, py + ph - 1, px + pw, py + ph, COL_BORDER);
        g.fill(px, py, px + 1, py + ph, COL_BORDER);
        g.fill(px + pw - 1, py, px + pw, py + ph, COL_BORDER);
    }

    private String formatBalance(long amount) {
        // 1,500,000 shows $1.5M, 12,345 shows $12.3K and 999 shows $999. From 999,950 the K form
        // would round up to $1000.0K, so the M form starts there.
        if (amount >= 999_950) return String.format("$%.1fM", amount / 1_000_000.0);
        if (amount >= 1_000) return String.format("$%.1fK", amount / 1_000.0);
        return "$" + amount;
    }

    // ── Inventory browser helpers ─────────────────────────────────────────────

    /** Returns player inventory slots: main inventory (index 9-35) first,
     *  then the hotbar (index 0-8) */
    private List<ItemStack> getPlayerInvSlots() {
        // Index 27 of the returned list is the first hotbar slot, which the browser uses to place
        // its separator. With no player, the list is empty and the grid shows nothing.
        net.minecraft.client.player.LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return List.of();
        List<ItemStack> slots = new ArrayList<>();
        // main 3 rows first
        for (int i = 9; i <= 35; i++) slots.add(player.getInventory().getItem(i));
        // hotbar
        for (int i = 0; i < 9; i++) slots.add(player.getInventory().getItem(i));
        return slots;
    }

    // ── Inventory browser click handling ─────────────────────────────────────
    private void handleInvBrowseClick(double mx, double my, int btn) {
        var L = ibLayout();
        // Cancel is tested first, so it works whether or not an item is picked.
        int px = L[0], py = L[1], pw = L[2], ph = L[3], cx = L[4];

        // Cancel button (top-right)
        if (btn(mx, my, px + pw - 58, py + 6, 50, 14)) {
            closeInvBrowse();
            return;
        }

        // Inventory grid click — compute which slot was clicked
        List<ItemStack> slots = getPlayerInvSlots();
        int slotSize = 18;
        // The grid is nine 18 px slots, 162 px wide, centred so that gridX = px + (280 − 162) / 2
        // = px + 59. Four rows from py + 32 end at py + 104, above the details at py + 108.
        int gridX = px + (pw - 9 * slotSize) / 2;
        int gridY = py + 32;
        for (int i = 0; i < slots.size(); i++) {
            int col = i % 9, row = i / 9;
            int sx = gridX + col * slotSize;
            int sy = gridY + row * slotSize;
            // Each slot's hit box is 17 by 17 with a 1 px gap to the next slot, the same square
            // drawInvBrowsePopup fills.
            if (inBounds(mx, my, sx, sy, slotSize - 1, slotSize - 1)) {
                ItemStack stack = slots.get(i);
                // Empty slots, and items missing from MarketRegistry, fall through to the controls
                // check below without selecting anything.
                if (!stack.isEmpty()) {
                    net.minecraft.resources.ResourceLocation rl =
                            net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
                    if (rl != null) {
                        String itemId = rl.toString();
                        java.util.Optional<MarketItem> opt =
                                com.telretro.market.MarketRegistry.getById(itemId);
                        if (!opt.isEmpty()) {
                            // Count total of this item in inventory
                            int totalAvail = 0;
                            // Counts every stack with the same id across all of the inventory's
                            // container slots, not only the 36 shown. For example, two stacks of
                            // 32 give 64 available.
                            net.minecraft.client.player.LocalPlayer player =
                                    net.minecraft.client.Minecraft.getInstance().player;
                            if (player != null) {
                                for (int j = 0; j < player.getInventory().getContainerSize(); j++) {
                                    ItemStack s = player.getInventory().getItem(j);
                                    if (!s.isEmpty() && net.minecraft.core.registries.BuiltInRegistries.ITEM
                                            .getKey(s.getItem()) != null &&
                                            net.minecraft.core.registries.BuiltInRegistries.ITEM
                                                    .getKey(s.getItem()).toString().equals(itemId)) totalAvail += s.getCount();
                                }
                            }
                            // Default price = market buy price
                            double mult = menu.getMultiplier(itemId);
                            // The current market buy price serves both as the starting price and
                            // as the stored median for the selection.
                            long defaultP = menu.getBuyPrice(itemId);
                            // Toggle: if already selected, deselect
                            if (itemId.equals(invSelectedItemId)) {
                                // Clicking the picked item again clears the choice, and the detail
                                // area goes back to its hint.
                                invSelectedItemId = "";
                                invSelectedName = "";
                            } else {
                                selectInvItem(itemId, opt.get().getDisplayName(), totalAvail, defaultP, defaultP);
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Controls below grid (only when selected)
        if (!invSelectedItemId.isEmpty()) {
            // The quantity buttons use the same formulas as the draw method. The price buttons use
            // the positions the draw method stored.
            int detailY = py + 108;
            int qtyY = detailY + 46;
            int priceY = detailY + 92;
            int btnY = py + ph - 22;

            final int btnBaseX = px + 16, btnBW = 54, btnGap = 8;

            int qMinX = cx - 46, qPluX = cx + 10, qMaxX = cx + 32;

            // MAX sets the count straight to the full held amount.
            if (btn(mx, my, qMinX, qtyY, 18, 14)) adjustInvQty(-1);
            else if (btn(mx, my, qPluX, qtyY, 18, 14)) adjustInvQty(+1);
            else if (btn(mx, my, qMaxX, qtyY, 28, 14)) invSelectedQty = invSelectedQtyMax;
                // Price buttons — positions come from the last render frame
            else if (btn(mx, my, ibPrM50X, ibPrM50Y, 40, 14)) adjustInvPrice(-50);
            else if (btn(mx, my, ibPrM10X, ibPrM10Y, 40, 14)) adjustInvPrice(-10);
            else if (btn(mx, my, ibPrM1X, ibPrM1Y, 40, 14)) adjustInvPrice(-1);
            else if (btn(mx, my, ibPrP1X, ibPrP1Y, 40, 14)) adjustInvPrice(1);
            else if (btn(mx, my, ibPrP10X, ibPrP10Y, 40, 14)) adjustInvPrice(10);
            else if (btn(mx, my, ibPrP50X, ibPrP50Y, 40, 14)) adjustInvPrice(50);
            else if (btn(mx, my, cx - 26, btnY, 52, 14)) submitInvListing();
        }
    }

    // ── Inventory browser render ──────────────────────────────────────────────
    private void drawInvBrowsePopup(GuiGraphics g, int mx, int my) {
        int sx = leftPos, sy = topPos;
        g.fill(sx, sy, sx + W, sy + H, 0xCC000000);

        var L = ibLayout();
        int px = L[0], py = L[1], pw = L[2], ph = L[3], cx = L[4];

        drawPanel(g, px, py, pw, ph);

        // Header
        g.drawCenteredString(font, "CURRENT INVENTORY", cx, py + 8, COL_TEAL);

        // Cancel button (top-right)
        ibCancelX = px + pw - 58;
        ibCancelY = py + 6;
        boolean hX = inBounds(mx, my, ibCancelX, ibCancelY, 50, 14);
        g.fill(ibCancelX, ibCancelY, ibCancelX + 50, ibCancelY + 14, hX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Cancel", ibCancelX + 25, ibCancelY + 3, COL_WHITE);

        // ── Inventory slot grid ───────────────────────────────────────────────
        List<ItemStack> slots = getPlayerInvSlots();
        int slotSize = 18;
        int gridW = 9 * slotSize;
        int gridX = px + (pw - gridW) / 2;
        int gridY = py + 32;

        // Drawn from the same slot list and grid formulas as handleInvBrowseClick, so the slot
        // drawn under the cursor is the one a click selects.
        for (int i = 0; i < slots.size(); i++) {
            int col = i % 9, row = i / 9;
            int slotX = gridX + col * slotSize;
            // The separator before index 27 is drawn 2 px above the hotbar row.
            int slotY = gridY + row * slotSize;

            // Separator line before hotbar row
            if (i == 27)
                g.fill(gridX, slotY - 2, gridX + 9 * slotSize, slotY - 1, 0x44FFFFFF);

            ItemStack stack = slots.get(i);
            boolean hovered = inBounds(mx, my, slotX, slotY, slotSize - 1, slotSize - 1);
            boolean isRegistry = false;
            String slotItemId = "";
            if (!stack.isEmpty()) {
                net.minecraft.resources.ResourceLocation rl =
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (rl != null) {
                    slotItemId = rl.toString();
                    isRegistry = com.telretro.market.MarketRegistry.getById(slotItemId).isPresent();
                }
            }
            // Every slot holding the picked item is highlighted, not only the one that was
            // clicked.
            boolean selected = !invSelectedItemId.isEmpty() && slotItemId.equals(invSelectedItemId);

            // Draw slot background — uniform grey for all, highlight for selected
            if (selected) {
                g.fill(slotX, slotY, slotX + slotSize - 1, slotY + slotSize - 1, 0x8800DDCC); // selection highlight
            } else if (hovered && isRegistry) {
                g.fill(slotX, slotY, slotX + slotSize - 1, slotY + slotSize - 1, 0x44FFFFFF);
            } else {
                g.fill(slotX, slotY, slotX + slotSize - 1, slotY + slotSize - 1, 0x22FFFFFF); // always visible grey
            }

            if (!stack.isEmpty()) {
                // Items not in MarketRegistry are drawn and then covered by a dark fill, and they
                // get no count decorations.
                if (!isRegistry) {
                    g.renderItem(stack, slotX + 1, slotY + 1);
                    // Dim non-tradeable items to signal they can't be listed
                    g.fill(slotX, slotY, slotX + slotSize - 1, slotY + slotSize - 1, 0xAA000000);
                } else {
                    g.renderItem(stack, slotX + 1, slotY + 1);
                    g.renderItemDecorations(font, stack, slotX + 1, slotY + 1);
                }
            }
        }

        // ── Detail area below grid ────────────────────────────────────────────
        int detailY = py + 108;

        if (!invSelectedItemId.isEmpty()) {
            g.fill(px + 4, detailY, px + pw - 4, detailY + 1, 0x44FFFFFF);
            g.drawCenteredString(font, invSelectedName, cx, detailY + 6, COL_WHITE);
            g.drawCenteredString(font,
                    "Available: " + invSelectedQtyMax + "   " +
                            (menu.has7dHistory(invSelectedItemId) ? "7d Median" : "Market") + ": $" + menu.getMedianBuyPrice(invSelectedItemId),
                    cx, detailY + 18, COL_LGRAY);

            g.drawCenteredString(font, "Select Quantity", cx, detailY + 34, COL_LGRAY);
            int qtyY = detailY + 46;
            // The count is drawn at cx − 14, between minus at cx − 46 and plus at cx + 10. MAX
            // follows at cx + 32.
            int qMinX = cx - 46, qPluX = cx + 10, qMaxX = cx + 32;
            ibQtyMinusX = qMinX;
            ibQtyMinusY = qtyY;
            ibQtyPlusX = qPluX;
            ibQtyPlusY = qtyY;
            ibQtyMaxX = qMaxX;
            ibQtyMaxY = qtyY;
            boolean hQM = inBounds(mx, my, qMinX, qtyY, 18, 14);
            boolean hQP = inBounds(mx, my, qPluX, qtyY, 18, 14);
            boolean hMax = inBounds(mx, my, qMaxX, qtyY, 28, 14);

            g.fill(qMinX, qtyY, qMinX + 18, qtyY + 14, hQM ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "-", qMinX + 9, qtyY + 3, COL_WHITE);
            g.drawCenteredString(font, "x" + invSelectedQty, cx - 14, qtyY + 3, COL_WHITE);
            g.fill(qPluX, qtyY, qPluX + 18, qtyY + 14, hQP ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "+", qPluX + 9, qtyY + 3, COL_WHITE);
            g.fill(qMaxX, qtyY, qMaxX + 28, qtyY + 14, hMax ? 0xFF886600 : 0xFF554400);
            g.drawCenteredString(font, "MAX", qMaxX + 14, qtyY + 3, COL_GOLD);

            g.drawCenteredString(font, "Price per unit:", cx, detailY + 66, COL_LGRAY);
            String priceDisplay = "$" + (invSelectedPriceStr.isEmpty() ? "_" : invSelectedPriceStr);
            g.drawCenteredString(font, priceDisplay, cx, detailY + 78, COL_GOLD);

            int ibBW = 40, ibGap = 4;
            int n = 6;
            // Six 40 px buttons with 4 px gaps span 260 px, so the group starts at px + 10 in the
            // 280-wide popup.
            int btnBaseX = px + (pw - (ibBW * n + ibGap * (n - 1))) / 2;
            int priceY = detailY + 92;
            ibPrM50X = btnBaseX;
            ibPrM50Y = priceY;
            ibPrM10X = btnBaseX + (ibBW + ibGap);
            ibPrM10Y = priceY;
            ibPrM1X = btnBaseX + (ibBW + ibGap) * 2;
            ibPrM1Y = priceY;
            ibPrP1X = btnBaseX + (ibBW + ibGap) * 3;
            ibPrP1Y = priceY;
            ibPrP10X = btnBaseX + (ibBW + ibGap) * 4;
            ibPrP10Y = priceY;
            ibPrP50X = btnBaseX + (ibBW + ibGap) * 5;
            ibPrP50Y = priceY;

            boolean hM50 = inBounds(mx, my, ibPrM50X, priceY, ibBW, 14);
            boolean hM10 = inBounds(mx, my, ibPrM10X, priceY, ibBW, 14);
            boolean hM1 = inBounds(mx, my, ibPrM1X, priceY, ibBW, 14);
            boolean hP1 = inBounds(mx, my, ibPrP1X, priceY, ibBW, 14);
            boolean hP10 = inBounds(mx, my, ibPrP10X, priceY, ibBW, 14);
            boolean hP50 = inBounds(mx, my, ibPrP50X, priceY, ibBW, 14);

            g.fill(ibPrM50X, priceY, ibPrM50X + ibBW, priceY + 14, hM50 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "-50", ibPrM50X + ibBW / 2, priceY + 3, COL_RED);
            g.fill(ibPrM10X, priceY, ibPrM10X + ibBW, priceY + 14, hM10 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "-10", ibPrM10X + ibBW / 2, priceY + 3, COL_RED);
            g.fill(ibPrM1X, priceY, ibPrM1X + ibBW, priceY + 14, hM1 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "-1", ibPrM1X + ibBW / 2, priceY + 3, COL_RED);
            g.fill(ibPrP1X, priceY, ibPrP1X + ibBW, priceY + 14, hP1 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "+1", ibPrP1X + ibBW / 2, priceY + 3, COL_GREEN);
            g.fill(ibPrP10X, priceY, ibPrP10X + ibBW, priceY + 14, hP10 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "+10", ibPrP10X + ibBW / 2, priceY + 3, COL_GREEN);
            g.fill(ibPrP50X, priceY, ibPrP50X + ibBW, priceY + 14, hP50 ? 0xFF555555 : 0xFF333333);
            g.drawCenteredString(font, "+50", ibPrP50X + ibBW / 2, priceY + 3, COL_GREEN);

            // ── Sell chance label ──
            long medRef = menu.getMedianBuyPrice(invSelectedItemId);
            // Same estimate as the listing popup, using the selected item's median, supply and
            // demand. It is drawn 6 px under the price buttons.
            long neverFloor = medRef * 2L;
            String chanceLabel;
            int chanceColour;
            if (invSelectedPrice <= 0 || medRef <= 0) {
                chanceLabel = "";
                chanceColour = COL_GRAY;
            } else if (invSelectedPrice >= neverFloor) {
                chanceLabel = "§cWill never sell (above 2× market)";
                chanceColour = 0xFFFF4444;
            } else {
                double ratio = (double) invSelectedPrice / medRef;
                double cap;
                if (ratio <= 0.80) cap = 0.85;
                else if (ratio <= 1.00) cap = 0.85 - (ratio - 0.80) / 0.20 * (0.85 - 0.65);
                else if (ratio <= 1.10) cap = 0.65 - (ratio - 1.00) / 0.10 * (0.65 - 0.50);
                else if (ratio <= 1.20) cap = 0.50 - (ratio - 1.10) / 0.10 * (0.50 - 0.35);
                else if (ratio <= 1.30) cap = 0.35 - (ratio - 1.20) / 0.10 * (0.35 - 0.20);
                else if (ratio <= 1.50) cap = 0.20 - (ratio - 1.30) / 0.20 * 0.10;
                else if (ratio <= 1.75) cap = 0.10 - (ratio - 1.50) / 0.25 * 0.07;
                else cap = 0.03 * (1.0 - (ratio - 1.75) / 0.25);
                // Supply modifier
                double supply = menu.getSupply(invSelectedItemId);
                if (supply <= 0.35) cap = Math.min(1.0, cap * 1.2);
                else if (supply >= 1.8) cap *= 0.5;
                // Demand modifier
                cap = Math.max(0.001, cap);
                double demandMod = menu.getDemandModifier(invSelectedItemId);
                cap *= (1.0 + demandMod * 0.5);
                cap = Math.max(0.001, Math.min(1.0, cap));
                int capPct = Math.min(99, (int) Math.round(cap * 100));
                if (capPct >= 65) {
                    chanceLabel = "Buy chance: " + capPct + "%";
                    chanceColour = 0xFF44FF44;
                } else if (capPct >= 40) {
                    chanceLabel = "Buy chance: " + capPct + "%";
                    chanceColour = 0xFFFFDD00;
                } else if (capPct >= 15) {
                    chanceLabel = "Buy chance: " + capPct + "% — slow";
                    chanceColour = 0xFFFF8800;
                } else {
                    chanceLabel = "Buy chance: " + capPct + "% — unlikely";
                    chanceColour = 0xFFFF4444;
                }
            }
            if (!chanceLabel.isEmpty())
                g.drawCenteredString(font, chanceLabel, cx, priceY + 14 + 6, chanceColour);

            // Fee line
            long feeRefPrice = menu.getBuyPrice(invSelectedItemId);
            // The fee rate starts at 3% and grows with how far the price exceeds the current buy
            // price, reaching the 12% cap at four times that price. For example, listing 10 units
            // at 200 against 100 gives 0.03 × 2 = 6% and a fee of round(2,000 × 0.06) = 120. At or
            // below the buy price, the rate is 3%, and the fee is never under $1.
            double ratioFee = feeRefPrice > 0 ? (double) invSelectedPrice / feeRefPrice : 1.0;
            double feeRate = Math.min(0.12, 0.03 * (1.0 + Math.max(0, ratioFee - 1.0)));
            long fee = Math.max(1L, Math.round(invSelectedPrice * invSelectedQty * feeRate));
            g.drawCenteredString(font,
                    "Fee: $" + fee + " (" + (int) Math.round(feeRate * 100) + "%)   Total: $" + (invSelectedPrice * invSelectedQty),
                    cx, py + ph - 36, COL_LGRAY);

            // List It button
            ibConfirmX = cx - 26;
            ibConfirmY = py + ph - 22;
            boolean hC = inBounds(mx, my, ibConfirmX, ibConfirmY, 52, 14);
            g.fill(ibConfirmX, ibConfirmY, ibConfirmX + 52, ibConfirmY + 14, hC ? 0xFF1A7A3A : 0xFF0F5228);
            g.drawCenteredString(font, "List It", cx, ibConfirmY + 3, COL_WHITE);
        } else {
            // No item selected — show instructions
            g.drawCenteredString(font, "Click an item to select it", cx, detailY + 10, COL_GRAY);
            // The "§8" prefix is a Minecraft formatting code that colours the text dark grey.
            g.drawCenteredString(font, "§8Dimmed items are not on the market", cx, detailY + 26, 0xFF555555);
        }
    }

    private static int calcExpectedFillDisplay(double ratio) {
        double[] cheap = {0.10, 0.20, 0.30, 0.40};
        double[] market = {0.40, 0.30, 0.20, 0.10};
        double[] high = {0.70, 0.20, 0.08, 0.02};
        double[] greedy = {0.80, 0.15, 0.04, 0.01};
        double[] w;
        if (ratio <= 0.80) w = cheap.clone();
        else if (ratio <= 1.00) {
            w = new double[4];
            double t = (ratio - 0.80) / 0.20;
            for (int i = 0; i < 4; i++) w[i] = cheap[i] + t * (market[i] - cheap[i]);
        } else if (ratio <= 1.30) {
            w = new double[4];
            double t = (ratio - 1.00) / 0.30;
            for (int i = 0; i < 4; i++) w[i] = market[i] + t * (high[i] - market[i]);
        } else if (ratio <= 1.50) {
            w = new double[4];
            double t = (ratio - 1.30) / 0.20;
            for (int i = 0; i < 4; i++) w[i] = high[i] + t * (greedy[i] - high[i]);
        } else w = greedy.clone();
        double[] mids = {4.5, 12.5, 24.5, 48.5};
        double exp = 0;
        for (int i = 0; i < 4; i++) exp += w[i] * mids[i];
        return (int) Math.round(exp);
    }
}
