/*
 * Admin screen for managing market items. It lists items either not yet on the market or already
 * on it, lets the admin pick one and edit its category, base price and volatility, and sends the
 * result to the server as chat commands. render recomputes the detail-panel coordinates every
 * frame and stores them in fields, and mouseClicked reads those fields, so detail-panel clicks
 * rely on an earlier render. render, mouseClicked and mouseScrolled all take their rows from
 * currentList, so row indices agree across drawing, clicking and scrolling. Typed characters go to
 * whichever numeric field is being edited, or else to the search query, and refresh reloads both
 * lists from MarketRegistry after each command.
 */
package com.telretro.screen;

import com.telretro.market.ItemCategory;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * In-game item manager for admins.
 *
 * UNREGISTERED tab  — every registered item that isn't on the market yet.
 *                     Select one, pick category + price, click Add.
 * ACTIVE tab        — every item currently on the market.
 *                     Click to edit, toggle enable/disable.
 *
 * Changes are sent to the server via /marketitem add|toggle.
 */
public class AdminItemScreen extends Screen {

    // ── Dimensions ────────────────────────────────────────────────────────
    private static final int W       = 480;
    private static final int H       = 300;
    private static final int PAD     = 8;
    private static final int LIST_W  = 200;
    private static final int ROW_H   = 18;
    /**
     * The list is 13 * 18 = 234 px tall and starts at y + 52, so it ends at y + 286, inside the
     * bottom padding at y + 292.
     */
    private static final int ROWS    = 13;

    // ── Colors ────────────────────────────────────────────────────────────
    private static final int COL_BG      = 0xFF1A1A2E;
    private static final int COL_PANEL   = 0xFF16213E;
    private static final int COL_BORDER  = 0xFF0F3460;
    private static final int COL_GOLD    = 0xFFFFD700;
    private static final int COL_WHITE   = 0xFFFFFFFF;
    private static final int COL_GREEN   = 0xFF44FF88;
    private static final int COL_RED     = 0xFFFF5555;
    private static final int COL_GRAY    = 0xFF888888;
    private static final int COL_LGRAY   = 0xFFAAAAAA;
    private static final int COL_TEAL    = 0xFF44DDCC;
    private static final int COL_BLUE    = 0xFF88CCFF;

    // ── Tabs ──────────────────────────────────────────────────────────────
    private enum Tab { UNREGISTERED, ACTIVE }
    /**
     * Selects which list currentList returns and whether the Enable/Disable button is drawn and
     * clickable.
     */
    private Tab currentTab = Tab.UNREGISTERED;

    // ── State ─────────────────────────────────────────────────────────────
    private int    scrollOffset  = 0;
    /**
     * An empty string means nothing is selected; the detail panel is drawn and accepts clicks only
     * while this is non-empty, and scrolling does not clear it.
     */
    private String selectedId    = "";
    private ItemCategory selectedCategory = ItemCategory.FOOD;
    /**
     * selectedPrice and priceStr are kept in step: the string is what the field shows and edits,
     * and the double is what sendAddCommand sends; the volatility pair works the same way.
     */
    private double selectedPrice = 10.0;
    private double selectedVolatility = 1.0;
    private String priceStr      = "10";
    private String volStr        = "1.0";
    /**
     * At most one of these is true, because each field click sets one flag and clears the other,
     * and a click that reaches the end of mouseClicked clears both.
     */
    private boolean editingPrice = false;
    private boolean editingVol   = false;

    /**
     * Unregistered entries are raw id strings while active entries are MarketItem objects, which
     * is why currentList returns List<?> and callers cast according to currentTab.
     */
    private List<String>   unregistered = new ArrayList<>();
    private List<MarketItem> activeItems = new ArrayList<>();
    private String           searchQuery = "";

    // Detail panel layout (stored during render for click detection)
    private int detX, detW, detYBase, catBW, adjBW, addBtnY;

    // ── Constructor ───────────────────────────────────────────────────────

    public AdminItemScreen() {
        super(Component.literal("Market Item Manager"));
        // Loads both lists up front so the tab labels show their counts on the first frame.
        refresh();
    }

    private void refresh() {
        unregistered = MarketRegistry.scanUnregisteredItems();
        // Both fields are replaced with new lists, so a filtered list obtained earlier from
        // currentList is not updated by this call.
        activeItems  = new ArrayList<>(MarketRegistry.getAllKnownItems());
    }

    // ── List accessors ────────────────────────────────────────────────────

    private List<?> currentList() {
        // Filtering is a case-insensitive substring match; for example, the query "Iron" keeps
        // "minecraft:iron_ingot". A blank query, including one made only of spaces, returns the
        // backing list itself.
        if (currentTab == Tab.UNREGISTERED) {
            if (searchQuery.isBlank()) return unregistered;
            return unregistered.stream().filter(id -> id.toLowerCase().contains(searchQuery.toLowerCase())).collect(Collectors.toList());
        } else {
            // Active items match on either their id or their display name.
            if (searchQuery.isBlank()) return activeItems;
            return activeItems.stream()
                .filter(i -> i.getItemId().toLowerCase().contains(searchQuery.toLowerCase())
                          || i.getDisplayName().toLowerCase().contains(searchQuery.toLowerCase()))
                .collect(Collectors.toList());
        }
    }

    // ── Screen overrides ──────────────────────────────────────────────────

    @Override public boolean isPauseScreen()       { return false; }
    @Override public boolean shouldCloseOnEsc()    { return true;  }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render calls this explicitly as its first step, so the overlay always sits under the
        // panel.
        graphics.fill(0, 0, width, height, 0xAA000000);
    }

    @Override
    protected void init() {
        super.init();
    }

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape is handled first so it closes the screen even while a field is being edited.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }

        // While the price field is being edited, every key except Escape is consumed here, and
        // only Backspace has an effect. Deleting the last digit leaves priceStr empty and sets
        // selectedPrice to 1. Text that fails to parse keeps the previous price.
        if (editingPrice) {
            if (key == GLFW.GLFW_KEY_BACKSPACE && !priceStr.isEmpty()) {
                priceStr = priceStr.substring(0, priceStr.length() - 1);
                try { selectedPrice = priceStr.isEmpty() ? 1 : Double.parseDouble(priceStr); } catch (Exception ignored) {}
            }
            return true;
        }
        // Same rule for volatility, except that an emptied field becomes 0.1.
        if (editingVol) {
            if (key == GLFW.GLFW_KEY_BACKSPACE && !volStr.isEmpty()) {
                volStr = volStr.substring(0, volStr.length() - 1);
                try { selectedVolatility = volStr.isEmpty() ? 0.1 : Double.parseDouble(volStr); } catch (Exception ignored) {}
            }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char typedChar, int modifiers) {
        // Only digits and '.' are accepted, up to 8 characters. The value is re-parsed after each
        // keystroke. Text such as "1.2." fails to parse, so the field shows the new text while
        // selectedPrice keeps its last good value.
        if (editingPrice) {
            if ((typedChar >= '0' && typedChar <= '9') || typedChar == '.') {
                if (priceStr.length() < 8) {
                    priceStr += typedChar;
                    try { selectedPrice = Double.parseDouble(priceStr); } catch (Exception ignored) {}
                }
            }
            return true;
        }
        // Volatility input is capped at 5 characters, e.g. "1.25".
        if (editingVol) {
            if ((typedChar >= '0' && typedChar <= '9') || typedChar == '.') {
                if (volStr.length() < 5) {
                    volStr += typedChar;
                    try { selectedVolatility = Double.parseDouble(volStr); } catch (Exception ignored) {}
                }
            }
            return true;
        }
        // Outside the fields, any character from space upward except DEL extends the search.
        // Scroll and selection reset because the filtered indices change. Returning true in every
        // case keeps typed characters from reaching the base class.
        if (typedChar >= 32 && typedChar != 127) {
            searchQuery += typedChar;
            scrollOffset = 0; selectedId = "";
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // With 20 matching items and 13 rows the largest offset is 7. Scrolling up gives positive
        // deltaY, which lowers the offset, and the int cast truncates, so offset 3 with delta 0.5
        // becomes 2.
        int maxScroll = Math.max(0, currentList().size() - ROWS);
        scrollOffset  = (int)Math.max(0, Math.min(maxScroll, scrollOffset - deltaY));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same centred origin as render, so the hit boxes line up with what was drawn.
        int x = (width  - W) / 2;
        int y = (height - H) / 2;

        // ── Tabs ──────────────────────────────────────────────────────────
        if (inB(mouseX, mouseY, x + PAD, y + 22, 230, 14)) {
            // Switching tabs also clears the search and selection, since indices and item types
            // differ between the two lists.
            currentTab = Tab.UNREGISTERED; scrollOffset = 0; selectedId = ""; searchQuery = ""; return true;
        }
        if (inB(mouseX, mouseY, x + W/2 + 2, y + 22, 230, 14)) {
            currentTab = Tab.ACTIVE; scrollOffset = 0; selectedId = ""; searchQuery = ""; return true;
        }

        // ── Search clear button ───────────────────────────────────────────
        if (!searchQuery.isEmpty() && inB(mouseX, mouseY, x + PAD + LIST_W - 14, y + 38, 12, 10)) {
            // The hit box covers the red "x" drawn near the right end of the search bar, which is
            // only shown while a query exists.
            searchQuery = ""; scrollOffset = 0; return true;
        }

        // ── Item list rows ────────────────────────────────────────────────
        List<?> list  = currentList();
        int     listY = y + 52;
        // Row hit boxes mirror the loop in render: visible row i shows list index i +
        // scrollOffset, and each box is ROW_H - 1 high, leaving a one-pixel gap.
        for (int i = 0; i < ROWS; i++) {
            int idx = i + scrollOffset;
            if (idx >= list.size()) break;
            if (inB(mouseX, mouseY, x + PAD, listY + i * ROW_H, LIST_W, ROW_H - 1)) {
                String id = currentTab == Tab.UNREGISTERED ? (String) list.get(idx) : ((MarketItem)list.get(idx)).getItemId();
                selectedId = id;
                // Unregistered items start from the suggestions returned by
                // MarketRegistry.guessItem, while active items load their current settings.
                if (currentTab == Tab.UNREGISTERED) {
                    MarketItem guessed  = MarketRegistry.guessItem(id);
                    selectedCategory    = guessed.getCategory();
                    selectedPrice       = guessed.getBasePrice();
                    selectedVolatility  = guessed.getVolatility();
                } else {
                    MarketItem m = (MarketItem) list.get(idx);
                    selectedCategory   = m.getCategory();
                    selectedPrice      = m.getBasePrice();
                    selectedVolatility = m.getVolatility();
                }
                // The price text is truncated to an integer, so a price of 12.75 shows as "12"
                // while selectedPrice stays 12.75 until it is edited.
                priceStr   = String.valueOf((int) selectedPrice);
                volStr     = String.valueOf(selectedVolatility);
                editingPrice = false; editingVol = false;
                return true;
            }
        }

        // ── Detail panel ──────────────────────────────────────────────────
        if (!selectedId.isEmpty()) {
            // These offsets (22, 52, 68, 92 below detYBase) and the stored widths must stay equal
            // to the ones drawDetailPanel uses, or clicks land on the wrong control.
            int dY = detYBase;

            // Category buttons row (dY+22, h=14)
            ItemCategory[] cats = {ItemCategory.FOOD, ItemCategory.ORE, ItemCategory.MOB_DROP};
            // The order of cats must match the labels array in drawDetailPanel.
            for (int i = 0; i < cats.length; i++) {
                if (inB(mouseX, mouseY, detX + i*(catBW+2), dY+22, catBW, 14)) {
                    selectedCategory = cats[i]; return true;
                }
            }
            // Price field (dY+52, h=14)
            if (inB(mouseX, mouseY, detX, dY+52, detW, 14)) {
                editingPrice = true; editingVol = false; return true;
            }
            // Adjust buttons (dY+68, h=12)
            double[] deltas = {-50, -10, -1, +1, +10, +50};
            // Each step clamps the price to at least 1, so 30 with -50 gives 1. The text is
            // rewritten as an integer.
            for (int i = 0; i < 6; i++) {
                if (inB(mouseX, mouseY, detX + i*(adjBW+1), dY+68, adjBW, 12)) {
                    selectedPrice = Math.max(1, selectedPrice + deltas[i]);
                    priceStr = String.valueOf((int) selectedPrice);
                    return true;
                }
            }
            // Vol field (dY+92, h=14)
            if (inB(mouseX, mouseY, detX, dY+92, detW, 14)) {
                editingVol = true; editingPrice = false; return true;
            }
            // Add button / Update button
            if (inB(mouseX, mouseY, detX, addBtnY, detW/2-2, 14)) {
                // The same button reads "Update" for items already on the market; both labels send
                // the add command.
                sendAddCommand(); return true;
            }
            // Toggle button (active tab)
            if (currentTab == Tab.ACTIVE && inB(mouseX, mouseY, detX+detW/2+2, addBtnY, detW/2-2, 14)) {
                // Asks the registry for the current state and sends the opposite.
                sendToggleCommand(!MarketRegistry.isItemEnabled(selectedId)); return true;
            }
        }

        // A click on nothing handled above ends any field editing before default handling.
        editingPrice = false; editingVol = false;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // ── Server commands ───────────────────────────────────────────────────

    private void sendAddCommand() {
        // A typed price below 1, such as "0.5", stops here and nothing is sent.
        if (selectedId.isEmpty() || selectedPrice < 1) return;
        // For minecraft:apple, FOOD, price 12.75 and volatility 1.26, this builds: marketitem add
        // "minecraft:apple" food 12 1.3. Locale.ROOT keeps '.' as the decimal separator, and
        // volatility is floored at 0.1.
        String cmd = "marketitem add \"" + selectedId + "\" "
            + selectedCategory.name().toLowerCase() + " "
            + (int)Math.max(1, selectedPrice) + " "
            + String.format(Locale.ROOT, "%.1f", Math.max(0.1, selectedVolatility));
        // With no local player nothing is sent and the screen state is left as it was.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.connection.sendCommand(cmd);
            refresh();
            // After adding, the view jumps to the active tab at the top while keeping the
            // selection and the search query.
            currentTab = Tab.ACTIVE;
            scrollOffset = 0;
        }
    }

    /**
     * Sends "on" when enable is true and "off" otherwise, then reloads the lists.
     */
    private void sendToggleCommand(boolean enable) {
        if (selectedId.isEmpty()) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Quoted like the add command's id, since an unquoted argument stops at the ':'.
            player.connection.sendCommand("marketitem toggle \"" + selectedId + "\"" + (enable ? " on" : " off"));
            refresh();
        }
    }

    // ── Render ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: the overlay first, then the panel, the list and the detail panel,
        // and the base-class render last.
        renderBackground(graphics, mouseX, mouseY, partialTick);

        int x = (width  - W) / 2;
        int y = (height - H) / 2;

        // Precompute detail panel coordinates
        detX       = x + PAD + LIST_W + 16;
        // detX = x + 8 + 200 + 16 = x + 224, so the 242-wide panel ends at x + 466, inside the
        // right padding at x + 472.
        detW       = 242;
        detYBase   = y + 38;
        // catBW = (242 - 4) / 3 = 79, so three buttons with 2 px gaps span 241 px. adjBW = (242 -
        // 5) / 6 = 39, so six with 1 px gaps span 239 px. addBtnY is y + 278.
        catBW      = (detW - 4) / 3;
        adjBW      = (detW - 5) / 6;
        addBtnY    = y + H - PAD - 14;

        // Outer panel
        graphics.fill(x, y, x + W, y + H, COL_BG);
        // One-pixel border drawn along each of the four edges over the filled background.
        graphics.fill(x, y,   x + W, y + 1,     COL_BORDER);
        graphics.fill(x, y+H-1, x + W, y + H,   COL_BORDER);
        graphics.fill(x, y,   x+1,   y + H,     COL_BORDER);
        graphics.fill(x+W-1, y, x + W, y + H,   COL_BORDER);

        // Title bar
        graphics.fill(x, y, x + W, y + 20, COL_PANEL);
        graphics.drawString(font, "ITEM MANAGER", x + PAD, y + 6, COL_GOLD, false);
        graphics.drawString(font, "ESC to close",
            x + W - PAD - font.width("ESC to close"), y + 6, COL_GRAY, false);

        // Tabs
        boolean unregSel = currentTab == Tab.UNREGISTERED;
        // The selected tab gets the border colour as its fill and teal text, and labels are
        // centred 115 px into each tab.
        graphics.fill(x+PAD,    y+22, x+W/2-2, y+36, unregSel ? COL_BORDER : COL_PANEL);
        graphics.drawCenteredString(font, "Unregistered (" + unregistered.size() + ")",
            x+PAD+115, y+25, unregSel ? COL_TEAL : COL_LGRAY);

        graphics.fill(x+W/2+2,  y+22, x+W-PAD,    y+36, !unregSel ? COL_BORDER : COL_PANEL);
        graphics.drawCenteredString(font, "Active (" + activeItems.size() + ")",
            x+W/2+2+115, y+25, !unregSel ? COL_TEAL : COL_LGRAY);

        // Search bar
        graphics.fill(x+PAD, y+38, x+PAD+LIST_W, y+50, COL_PANEL);
        graphics.fill(x+PAD, y+38, x+PAD+LIST_W, y+39, COL_BORDER);
        // The placeholder carries a section-sign formatting code, which sets its own colour over
        // the one passed in.
        graphics.drawString(font, searchQuery.isEmpty() ? "§7Search..." : searchQuery,
            x+PAD+2, y+41, COL_WHITE, false);
        if (!searchQuery.isEmpty())
            graphics.drawString(font, "§cx", x+PAD+LIST_W-12, y+41, COL_RED, false);

        // Item list
        List<?> list  = currentList();
        int     listY = y+52;
        graphics.fill(x+PAD, listY, x+PAD+LIST_W, listY + ROWS*ROW_H, COL_PANEL);

        // Same row mapping as mouseClicked, starting at scrollOffset and stopping at the end of
        // the list.
        for (int i = 0; i < ROWS; i++) {
            int idx = i + scrollOffset;
            if (idx >= list.size()) break;
            int ry = listY + i*ROW_H;
            String id = currentTab == Tab.UNREGISTERED
                ? (String) list.get(idx) : ((MarketItem)list.get(idx)).getItemId();

            // Unregistered rows are always drawn as enabled; only active rows ask the registry.
            boolean enabled  = currentTab == Tab.UNREGISTERED || MarketRegistry.isItemEnabled(id);
            boolean selected = id.equals(selectedId);
            boolean hovered  = inB(mouseX, mouseY, x+PAD, ry, LIST_W, ROW_H-1);

            // Highlight priority is selected, then hovered, then a faint stripe on even rows.
            if (selected)       graphics.fill(x+PAD, ry, x+PAD+LIST_W, ry+ROW_H-1, 0x33AADDCC);
            else if (hovered)   graphics.fill(x+PAD, ry, x+PAD+LIST_W, ry+ROW_H-1, 0x22FFFFFF);
            else if (i % 2 == 0) graphics.fill(x+PAD, ry, x+PAD+LIST_W, ry+ROW_H-1, 0x11FFFFFF);

            // Icon
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            // The icon is drawn only when the id resolves to an item other than air.
            if (item != null && item != Items.AIR)
                graphics.renderItem(new ItemStack(item), x+PAD+1, ry+1);

            // Name
            String shortId = id.contains(":") ? id.split(":")[1] : id;
            // Disabled items are gray even when selected.
            int nameCol = !enabled ? COL_GRAY : selected ? COL_TEAL : COL_WHITE;
            // Trim to available width
            String trunc = shortId;
            // Characters are dropped until the name fits in 178 px or only 3 remain. ".." is then
            // appended, so a trimmed name can run slightly past that width.
            while (font.width(trunc) > LIST_W - 22 && trunc.length() > 3)
                trunc = trunc.substring(0, trunc.length() - 1);
            if (!trunc.equals(shortId)) trunc += "..";
            graphics.drawString(font, trunc, x+PAD+19, ry+5, nameCol, false);

            // Disabled badge
            if (!enabled)
                graphics.drawString(font, "§c✗", x+PAD+LIST_W-10, ry+5, COL_RED, false);
        }

        // Scrollbar
        if (list.size() > ROWS) {
            int sbH = ROWS * ROW_H;
            // With 52 items, thumbH = 234 * 13 / 52 = 58, and at the largest offset, 39, thumbY =
            // 234 * 39 / 52 = 175, so the thumb ends at 233, inside the 234 px track.
            int thumbH = Math.max(12, sbH * ROWS / list.size());
            int thumbY = sbH * scrollOffset / list.size();
            graphics.fill(x+PAD+LIST_W+1, listY, x+PAD+LIST_W+4, listY+sbH, COL_PANEL);
            graphics.fill(x+PAD+LIST_W+1, listY+thumbY, x+PAD+LIST_W+4, listY+thumbY+thumbH, COL_BORDER);
        }

        // Divider
        graphics.fill(x+PAD+LIST_W+5, y+36, x+PAD+LIST_W+6, y+H-PAD, COL_BORDER);

        // Right detail panel
        if (!selectedId.isEmpty()) {
            // With no selection, a centred hint is drawn in the panel's place.
            drawDetailPanel(graphics, mouseX, mouseY);
        } else {
            graphics.drawCenteredString(font, "§7Select an item",
                detX + detW/2, y + H/2, COL_GRAY);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawDetailPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        // Reads the layout fields that render set just before this call.
        int dY = detYBase;

        // Item icon + name header
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(selectedId));
        if (item != null && item != Items.AIR)
            graphics.renderItem(new ItemStack(item), detX, dY);
        String shortId = selectedId.contains(":") ? selectedId.split(":")[1] : selectedId;
        // Ids without a colon are labelled with the "minecraft" namespace.
        String modNs   = selectedId.contains(":") ? selectedId.split(":")[0] : "minecraft";
        graphics.drawString(font, shortId, detX + 18, dY + 2, COL_WHITE, false);
        graphics.drawString(font, "§7" + modNs, detX + 18, dY + 11, COL_GRAY, false);

        // Category buttons
        ItemCategory[] cats = {ItemCategory.FOOD, ItemCategory.ORE, ItemCategory.MOB_DROP};
        String[] clbls = {"Food", "Ore", "Drop"};
        for (int i = 0; i < cats.length; i++) {
            // The selected category takes precedence over hover for the fill colour.
            boolean sel  = selectedCategory == cats[i];
            boolean hov  = inB(mouseX, mouseY, detX + i*(catBW+2), dY+22, catBW, 14);
            graphics.fill(detX + i*(catBW+2), dY+22, detX + i*(catBW+2)+catBW, dY+36,
                sel ? COL_BORDER : hov ? 0xFF333355 : COL_PANEL);
            graphics.drawCenteredString(font, clbls[i], detX + i*(catBW+2)+catBW/2, dY+25,
                sel ? COL_TEAL : COL_LGRAY);
        }

        // Price
        graphics.drawString(font, "Base Price:", detX, dY+42, COL_LGRAY, false);
        boolean hPrice = inB(mouseX, mouseY, detX, dY+52, detW, 14);
        // The fill shows the editing state first, then hover. The top line turns teal while
        // editing, a "|" caret is appended while editing, and an empty value is drawn as "_".
        graphics.fill(detX, dY+52, detX+detW, dY+66,
            editingPrice ? 0xFF223344 : hPrice ? 0xFF1A2233 : COL_PANEL);
        graphics.fill(detX, dY+52, detX+detW, dY+53, editingPrice ? COL_TEAL : COL_BORDER);
        graphics.drawString(font, "$" + (priceStr.isEmpty() ? "_" : priceStr)
            + (editingPrice ? "§7|" : ""), detX+4, dY+55, COL_GOLD, false);

        // Adjust buttons
        String[] adjLbls = {"-50", "-10", "-1", "+1", "+10", "+50"};
        for (int i = 0; i < 6; i++) {
            boolean hov = inB(mouseX, mouseY, detX + i*(adjBW+1), dY+68, adjBW, 12);
            graphics.fill(detX + i*(adjBW+1), dY+68, detX + i*(adjBW+1)+adjBW, dY+80,
                hov ? 0xFF444444 : 0xFF2A2A2A);
            // The first three adjust buttons subtract and are labelled in red; the last three add
            // and are labelled in green.
            graphics.drawCenteredString(font, adjLbls[i], detX + i*(adjBW+1)+adjBW/2, dY+71,
                i < 3 ? COL_RED : COL_GREEN);
        }

        // Volatility
        graphics.drawString(font, "Volatility:", detX, dY+82, COL_LGRAY, false);
        boolean hVol = inB(mouseX, mouseY, detX, dY+92, detW, 14);
        graphics.fill(detX, dY+92, detX+detW, dY+106,
            editingVol ? 0xFF223344 : hVol ? 0xFF1A2233 : COL_PANEL);
        graphics.fill(detX, dY+92, detX+detW, dY+93, editingVol ? COL_TEAL : COL_BORDER);
        graphics.drawString(font, (volStr.isEmpty() ? "_" : volStr)
            + (editingVol ? "§7|" : ""), detX+4, dY+95, COL_BLUE, false);
        graphics.drawString(font, "§70.4=stable  1.0=normal  2.0=volatile",
            detX, dY+108, COL_GRAY, false);

        // Status
        boolean isActive  = MarketRegistry.getById(selectedId).isPresent();
        // An item counts as on the market when getById finds it. The Custom/Hardcoded label and
        // the ON/OFF flag come from the registry.
        boolean isEnabled = MarketRegistry.isItemEnabled(selectedId);
        boolean isCustom  = MarketRegistry.isCustomItem(selectedId);
        String  status = isActive
            ? (isCustom ? "§aCustom" : "§eHardcoded") + " §7| " + (isEnabled ? "§a[ON]" : "§c[OFF]")
            : "§7Not on market";
        graphics.drawString(font, status, detX, dY+122, COL_WHITE, false);

        // Add / Update button
        boolean hAdd = inB(mouseX, mouseY, detX, addBtnY, detW/2-2, 14);
        // The add button fills the left half, 242 / 2 - 2 = 119 px wide, matching its hit box in
        // mouseClicked.
        graphics.fill(detX, addBtnY, detX+detW/2-2, addBtnY+14,
            hAdd ? 0xFF1A7A3A : 0xFF0F5228);
        graphics.drawCenteredString(font, isActive ? "Update" : "Add to Market",
            detX + (detW/2-2)/2, addBtnY+3, COL_WHITE);

        // Toggle button (active tab)
        if (currentTab == Tab.ACTIVE) {
            // The toggle fills the right half from detX + 123. Its colour and label depend on
            // whether the item is currently enabled.
            boolean hTog = inB(mouseX, mouseY, detX+detW/2+2, addBtnY, detW/2-2, 14);
            graphics.fill(detX+detW/2+2, addBtnY, detX+detW, addBtnY+14,
                hTog ? (isEnabled ? 0xFF7A1A1A : 0xFF1A7A3A) : (isEnabled ? 0xFF521010 : 0xFF0F5228));
            graphics.drawCenteredString(font, isEnabled ? "Disable" : "Enable",
                detX+detW/2+2+(detW/2-2)/2, addBtnY+3, COL_WHITE);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────
    private static boolean inB(double mx, double my, int bx, int by, int bw, int bh) {
        // Half-open bounds: with bx = 10 and bw = 5, x values from 10 up to but not including 15
        // count as inside.
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }
}
