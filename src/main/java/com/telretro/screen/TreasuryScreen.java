/*
 * Client-side screen for a treasury with three tabs: applying for a loan, listing the player's
 * loans with repayment buttons, and taking back returned collateral. A popup over the apply tab
 * lets the player pick inventory items to pledge. The loan form lives in this screen's fields, and
 * recalcPreview recomputes the offered rate, the maximum amount and the projected repayment from
 * the menu's data through LoanData after each change. Each click handler tests the same
 * coordinates its draw method uses, so a layout change must be made in both places. Requests reach
 * the server only as packets; the screen reads the menu but never writes to it.
 */
package com.telretro.screen;

import com.telretro.data.LoanApplication;
import com.telretro.data.LoanData;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.menu.TreasuryMenu;
import com.telretro.network.packet.RepayLoanPacket;
import com.telretro.network.packet.SubmitLoanPacket;
import com.telretro.network.packet.WithdrawCollateralPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The screen's layout is built from absolute offsets from leftPos/topPos and from the popup
 * origin. Every mouseClicked branch repeats the coordinates of a matching draw call.
 */
public class TreasuryScreen extends AbstractContainerScreen<TreasuryMenu> {

    /**
     * W and H become imageWidth/imageHeight in the constructor, so AbstractContainerScreen centres
     * a 420×280 panel and sets leftPos/topPos from it. The horizontal centre used throughout is cx
     * = leftPos + 210.
     */
    private static final int W = 420, H = 280, PAD = 8;
    /**
     * ARGB colours with full alpha (0xFF prefix). Translucent fills elsewhere use literal values
     * with a lower alpha byte instead.
     */
    private static final int COL_BG     = 0xFF1A1A2E;
    private static final int COL_PANEL  = 0xFF16213E;
    private static final int COL_BORDER = 0xFF0F3460;
    private static final int COL_GOLD   = 0xFFFFD700;
    private static final int COL_WHITE  = 0xFFFFFFFF;
    private static final int COL_GREEN  = 0xFF44FF88;
    private static final int COL_RED    = 0xFFFF5555;
    private static final int COL_GRAY   = 0xFF888888;
    private static final int COL_LGRAY  = 0xFFAAAAAA;
    private static final int COL_TEAL   = 0xFF44DDCC;
    private static final int COL_AMBER  = 0xFFFFAA00;
    /**
     * Every button is 13 px tall. BTN_W is the width of the Apply and Done buttons, which are
     * centred at cx - BTN_W / 2.
     */
    private static final int BTN_H = 13;
    private static final int BTN_W = 52;

    // Popup layout
    private static final int COLL_POPUP_W = 310;
    /**
     * With the popup top at topPos + 3, a height of 274 puts its bottom edge at topPos + 277,
     * inside the 280 px panel.
     */
    private static final int COLL_POPUP_H = 274;
    /**
     * The four 18 px inventory rows run from py+28 to py+100, which leaves room above the header
     * divider at py+108.
     */
    private static final int COLL_GRID_Y  = 28;

    // Pledged-items panel: y-offsets from the popup top
    private static final int COLL_HDR_DIVIDER_Y  = 108;
    private static final int COLL_HDR_LABEL_Y    = 112;
    private static final int COLL_COL_HDR_Y      = 122;
    private static final int COLL_ROWS_Y         = 134;  // starts after col headers
    private static final int COLL_ROW_H          = 18;
    /**
     * Four pledged rows of 18 px starting at py+134 end at py+206, just above this divider at
     * py+210. This is why both the drawing and the click code stop at four rows.
     */
    private static final int COLL_SUMMARY_DIV_Y  = 210;
    private static final int COLL_SUMMARY_Y      = 215;
    /**
     * The Done button sits at py+253 and is 13 px tall. It ends at py+266, inside the popup's 274
     * px height.
     */
    private static final int COLL_DONE_Y         = 253;

    // ── State ─────────────────────────────────────────────────────────────────
    private int     currentTab     = 0;
    /**
     * A value of 0 tells recalcPreview to pick a default amount. Otherwise adjustAmount keeps the
     * value between 100 and the current maximum.
     */
    private long    loanAmount     = 0;
    /**
     * The term buttons only ever set 3, 7 or 14. The value is passed to the repayment projection
     * and to the submitted packet.
     */
    private int     termDays       = 7;
    private boolean rateFixed      = true;
    /**
     * Chooses between the two maximum-loan figures from the menu. It also gates the collateral
     * bonus, the Select Items button and whether pledged items are sent.
     */
    private boolean hasCollateral  = false;
    /**
     * While this is true, render dims the panel and draws the popup. mouseClicked and keyPressed
     * then send all input to the popup.
     */
    private boolean collateralPopupOpen = false;

    /** itemId → quantity pledged (order = insertion order) */
    private final Map<String, Integer> pledgedCollateral = new LinkedHashMap<>();
    /** Scroll offset for the inventory grid in the collateral popup */
    private int     collInvScrollOffset = 0;

    /**
     * Set only when Apply is pressed with collateral on and no items pledged. It is cleared by a
     * successful submit or by opening the popup.
     */
    private boolean collateralWarning  = false; // show warning if submit with empty collateral list

    /**
     * These preview fields are written only by recalcPreview and read when the apply tab is drawn.
     * They are not recomputed per frame.
     */
    private long    previewTotalRepayment = 0;
    private double  previewDailyRate      = 0;
    private long    previewMaxAmount      = 0;

    /**
     * The title passed in is never drawn, because renderLabels is overridden with an empty body.
     */
    public TreasuryScreen(TreasuryMenu menu, Inventory pInv, Component title) {
        super(menu, pInv, title);
        this.imageWidth  = W;
        this.imageHeight = H;
    }

    /**
     * loanAmount is reset to 0 before recalcPreview, so each time the screen is initialised it
     * picks the default amount again. The default is min(500, max).
     */
    @Override protected void init() { super.init(); loanAmount = 0; recalcPreview(); }
    /**
     * Public hook that re-derives the preview from whatever data the menu currently holds, without
     * touching the form fields.
     */
    public void refreshView() { recalcPreview(); }

    // ── Preview calculations ──────────────────────────────────────────────────

    private void recalcPreview() {
        // A collateral bonus counts only when collateral is switched on. An empty pledge map gives
        // 0 inside calcClientCollateralBonus anyway.
        double econRate     = menu.getCurrentEconRate();
        double collBonus    = hasCollateral ? calcClientCollateralBonus() : 0.0;
        // The risk estimate uses at least 100 as the amount, so the default-amount case of 0 does
        // not feed 0 into the calculation. The open-loan count includes PENDING as well as ACTIVE
        // and OVERDUE, so an application still awaiting a decision counts too. The last argument
        // is a fixed 0.0.
        double riskApprox = LoanData.calcRiskScore(
                Math.max(loanAmount, 100), menu.getPlayerBalance(),
                (int) menu.getLoans().stream()
                        .filter(l -> l.getStatus() == com.telretro.data.LoanApplication.Status.ACTIVE
                                || l.getStatus() == com.telretro.data.LoanApplication.Status.PENDING
                                || l.getStatus() == com.telretro.data.LoanApplication.Status.OVERDUE)
                        .count(),
                collBonus, econRate, 0.0);
        // The offered daily rate depends only on this approximate risk and the economy rate. The
        // Fixed/Variable choice is not part of the preview.
        previewDailyRate = LoanData.calcOfferedRate(riskApprox, econRate);
        // The maximum switches with the collateral toggle. toggleCollateral relies on this line to
        // re-clamp loanAmount afterwards.
        previewMaxAmount = hasCollateral ? menu.getMaxLoanWithCollateral() : menu.getMaxLoanNoCollateral();
        // Runs after the maximum is known. With a maximum of 300 the default becomes 300. With a
        // maximum of 0, loanAmount stays 0 and this branch runs again on the next recalculation.
        if (loanAmount == 0) loanAmount = Math.min(500, previewMaxAmount);
        // The projection uses the actual loanAmount, not the 100 floor used for the risk estimate.
        previewTotalRepayment = LoanData.projectedTotalRepayment(loanAmount, previewDailyRate, termDays);
    }

    /** Collateral bonus for the pledged items, using client market data. */
    private double calcClientCollateralBonus() {
        // An empty pledge returns 0 without looking up any prices.
        if (pledgedCollateral.isEmpty()) return 0.0;
        long val = calcClientCollateralValue();
        // The loan amount is raised to at least 1 so the bonus is always computed against a
        // positive amount.
        return LoanData.calcCollateralBonus(val, Math.max(loanAmount, 1));
    }

    /**
     * Sums price × quantity over every pledged entry, using the same client price as the on-screen
     * rows.
     */
    private long calcClientCollateralValue() {
        long total = 0;
        for (Map.Entry<String, Integer> e : pledgedCollateral.entrySet()) {
            // Example: 3 items at price 40 plus 10 items at price 5 gives 120 + 50 = 170.
            total += getClientItemPrice(e.getKey()) * e.getValue();
        }
        return total;
    }

    /**
     * Prices come from the client-side market registry, not from the server.
     */
    private long getClientItemPrice(String itemId) {
        Optional<MarketItem> opt = MarketRegistry.getById(itemId);
        // Items not in the registry are worth 0. A registered item is rounded and never worth less
        // than 1, so a base price of 0.4 still counts as 1.
        return opt.isEmpty() ? 0 : Math.max(1, Math.round(opt.get().getBasePrice()));
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void adjustAmount(long delta) {
        // Clamps to [100, previewMaxAmount], applying the upper bound first. From 500 with a
        // maximum of 1200, +1000 gives 1200 and -1000 gives 100. If the maximum is below 100, the
        // result is 100.
        loanAmount = Math.max(100, Math.min(previewMaxAmount, loanAmount + delta));
        recalcPreview();
    }

    private void setTerm(int days) { termDays = days; recalcPreview(); }

    /**
     * Order matters here. recalcPreview must run first so previewMaxAmount reflects the new toggle
     * before adjustAmount(0) clamps to it.
     */
    private void toggleCollateral() {
        hasCollateral = !hasCollateral;
        // Turning collateral off drops every pledge. Turning it back on starts with an empty
        // selection.
        if (!hasCollateral) pledgedCollateral.clear();
        recalcPreview();
        // The maximum may have dropped with collateral off; adjustAmount(0) clamps to it.
        adjustAmount(0);
    }

    // ── Inventory helpers ─────────────────────────────────────────────────────

    /**
     * Returns all inventory slots in display order:
     * the main inventory (slots 9–35) first, then the hotbar (slots 0–8) at the bottom
     * (this matches the vanilla inventory screen layout).
     */
    private List<ItemStack> getPlayerInvSlots() {
        // The list always has 36 entries when a player exists: indices 0–26 are inventory slots
        // 9–35 and indices 27–35 are the hotbar. The popup grid relies on this order to draw a
        // separator before index 27.
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player the list is empty, so the popup grid draws no slots and accepts
        // no clicks.
        if (player == null) return List.of();
        List<ItemStack> slots = new ArrayList<>();
        // Main inventory rows (9-35) first
        for (int i = 9; i <= 35; i++) slots.add(player.getInventory().getItem(i));
        // Hotbar last (0-8)
        for (int i = 0; i <= 8; i++) slots.add(player.getInventory().getItem(i));
        return slots;
    }

    /**
     * Counts the total held across every slot the player inventory reports. This is the upper
     * bound for a pledged quantity.
     */
    private int countInInventory(String itemId) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return 0;
        // The item ID string comes from the pledge map, which is filled only from registry keys of
        // real stacks.
        Item reg = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (reg == null) return 0;
        int total = 0;
        // The loop runs to getContainerSize rather than the 36 grid slots, so every slot index the
        // inventory exposes is counted.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.getItem() == reg) total += s.getCount();
        }
        return total;
    }

    /**
     * Removing a pledge is immediate. Adding one takes the current held count as its starting
     * quantity, so a player holding 12 starts at 12.
     */
    private void togglePledge(String itemId) {
        if (pledgedCollateral.containsKey(itemId)) {
            pledgedCollateral.remove(itemId);
        } else {
            int held = countInInventory(itemId);
            // A first pledge takes the whole count held. An item the player no longer holds is not
            // added, nor a fifth item type: the popup shows, totals and removes four pledges.
            if (held > 0 && pledgedCollateral.size() < 4) pledgedCollateral.put(itemId, held);
        }
        recalcPreview();
    }

    /**
     * Does nothing for items that are not pledged. The quantity is re-clamped against the live
     * inventory count on every press.
     */
    private void adjustPledgeQty(String itemId, int delta) {
        if (!pledgedCollateral.containsKey(itemId)) return;
        // This is re-read each time, so if the player now holds fewer items, the next press pulls
        // the pledge down to the new count.
        int max = countInInventory(itemId);
        int cur = pledgedCollateral.get(itemId);
        // The result is kept in [1, held]: with 8 held, 8 + 1 stays 8 and 1 - 1 stays 1. If held
        // has dropped to 0, min gives 0 and max raises it to 1.
        pledgedCollateral.put(itemId, Math.max(1, Math.min(max, cur + delta)));
        recalcPreview();
    }

    /** Flat list of itemIds that have been pledged (quantity stored separately). */
    private List<String> getPledgedItemIds() {
        // Both lists are copied from the same LinkedHashMap, so they share insertion order. Index
        // i of the ID list matches index i of the quantity list in the submitted packet.
        return new ArrayList<>(pledgedCollateral.keySet());
    }

    /** Flat list of quantities parallel to getPledgedItemIds(). */
    private List<Integer> getPledgedQtys() {
        // Copies the values in the map's insertion order, matching getPledgedItemIds index for
        // index.
        return new ArrayList<>(pledgedCollateral.values());
    }

    /**
     * Approval likelihood label and colour for the client preview.
     */
    private static String approvalLikelihoodLabel(double risk) {
        // Thresholds split risk into three bands. 0.2 gives Likely, 0.5 gives Moderate, and 0.65
        // or more gives Unlikely. The § codes colour the text, while approvalLikelihoodColour
        // gives the matching colour for the call's colour argument.
        if (risk < 0.35) return "§aLikely";
        if (risk < 0.65) return "§eModerate";
        return "§cUnlikely";
    }

    private static int approvalLikelihoodColour(double risk) {
        if (risk < 0.35) return COL_GREEN;
        if (risk < 0.65) return COL_AMBER;
        return COL_RED;
    }

    private void submitLoan() {
        // With collateral on but nothing pledged, no packet is sent and only the warning flag
        // changes. The apply tab then shows the red prompt.
        if (hasCollateral && pledgedCollateral.isEmpty()) {
            collateralWarning = true; return;
        }
        collateralWarning = false;
        // The rate type is sent as the string FIXED or VARIABLE. Without collateral, empty lists
        // are sent even if the map is not empty. Form fields are not reset after sending.
        PacketDistributor.sendToServer(new SubmitLoanPacket(
                loanAmount, rateFixed ? "FIXED" : "VARIABLE", termDays,
                hasCollateral ? getPledgedItemIds() : new ArrayList<>(),
                hasCollateral ? getPledgedQtys()    : new ArrayList<>()));
    }

    // ── Hit helpers ───────────────────────────────────────────────────────────

    private static boolean hit(double mx, double my, int bx, int by, int bw, int bh) {
        // A tolerant hit test that extends the box by 2 px on every side. With the 4 px gaps used
        // between amount buttons, neighbouring extended boxes touch exactly at the midpoint
        // without overlapping, because the right edge is exclusive.
        return mx >= bx - 2 && mx < bx + bw + 2 && my >= by - 2 && my < by + bh + 2;
    }
    private static boolean inBounds(double mx, double my, int bx, int by, int bw, int bh) {
        // An exact hit test with no margin, used for the tightly packed popup slots and row
        // controls where a 2 px margin would spill into a neighbour.
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    /** Returns {px, py, w, h, cx} for popup layout. */
    private int[] collPopupLayout() {
        // With a 310 px popup, an offset of 55 leaves 55 px on each side of the 420 px panel.
        int px = leftPos + 55;   // centred horizontally in the screen
        int py = topPos  + 3;    // start near top
        // The fifth value, leftPos + 210, equals px + 155, which is both the popup centre and the
        // main panel centre.
        return new int[]{ px, py, COLL_POPUP_W, COLL_POPUP_H, leftPos + W / 2 };
    }

    // ── Input ──────────────────────────────────────────────────────────────────

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the popup is open, Escape closes only the popup and the screen stays open.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && collateralPopupOpen) {
            collateralPopupOpen = false;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The popup consumes every click and returns true, so tabs and buttons underneath cannot
        // be reached while it is open.
        if (collateralPopupOpen) { handleCollateralPopupClick(mx, my); return true; }

        // These coordinates must match renderBg and the tab draw methods exactly.
        int x = leftPos, y = topPos, cx = leftPos + W / 2;

        // The tab hit boxes repeat the drawTab calls in renderBg: 76, 76 and 108 px wide, 80 px
        // apart starting at PAD.
        if (hit(mx, my, x+PAD,          y+22, 76,  BTN_H)) { currentTab = 0; return true; }
        if (hit(mx, my, x+PAD+80,       y+22, 76,  BTN_H)) { currentTab = 1; return true; }
        if (hit(mx, my, x+PAD+160,      y+22, 108, BTN_H)) { currentTab = 2; return true; }

        // Only the current tab's controls are tested, because the three tabs share the same screen
        // area.
        if (currentTab == 0) handleApplyClick(mx, my, x, y, cx);
        else if (currentTab == 1) handleLoansClick(mx, my, x, y, cx);
        else handleCollectClick(mx, my, x, y, cx);
        // The method always reports the click as handled, so super.mouseClicked is never called
        // for this screen.
        return true;
    }

    private void handleApplyClick(double mx, double my, int x, int y, int cx) {
        // Amount adjust buttons (mirrors draw layout — startX identical to render)
        int amtY = y + 82;
        long[] deltas = {-1000, -500, -300, -100, 100, 300, 500, 1000};
        // Eight 38 px buttons with 4 px gaps span 8·38 + 7·4 = 332 px, so startX = cx - 166 and
        // button i starts at startX + 42·i.
        int bw = 38, gap = 4, totalW = 8 * bw + 7 * gap;
        // The same deltas, widths and startX are used in drawApplyTab. Changing one copy without
        // the other moves the hit boxes away from the drawn buttons.
        int startX = cx - totalW / 2;
        for (int i = 0; i < deltas.length; i++)
            if (hit(mx, my, startX + i * (bw + gap), amtY, bw, BTN_H)) { adjustAmount(deltas[i]); return; }

        // Term buttons (3 options, each 70 px wide)
        int termY = y + 118;
        // Three 70 px buttons with 8 px gaps span 226 px. tx = cx - (210 + 16) / 2 = cx - 113,
        // giving buttons at cx-113, cx-35 and cx+43.
        int tbw = 70, tx = cx - (3 * tbw + 16) / 2;
        int[] terms = {3, 7, 14};
        for (int i = 0; i < 3; i++)
            if (hit(mx, my, tx + i * (tbw + 8), termY, tbw, BTN_H)) { setTerm(terms[i]); return; }

        // Rate buttons
        if (hit(mx, my, cx - 60, y + 145, 56, BTN_H)) { rateFixed = true;  recalcPreview(); return; }
        // The Variable choice applies only when the menu allows it. Otherwise the click is
        // consumed and the rate stays as it was.
        if (hit(mx, my, cx + 6,  y + 145, 56, BTN_H)) { if (menu.isVariableAvailable()) rateFixed = false; recalcPreview(); return; }

        // Collateral toggle
        if (hit(mx, my, cx - 56, y + 174, 80, BTN_H)) { toggleCollateral(); return; }

        // "Select Items" button opens popup
        if (hasCollateral && hit(mx, my, cx + 28, y + 174, 76, BTN_H)) {
            // Opening the popup resets the scroll offset and clears any pending warning. The
            // pledge map itself is kept.
            collateralPopupOpen = true;
            collInvScrollOffset = 0;
            collateralWarning     = false;
            return;
        }

        // Submit
        if (hit(mx, my, cx - BTN_W / 2, y + H - 26, BTN_W, BTN_H)) submitLoan();
    }

    private void handleLoansClick(double mx, double my, int x, int y, int cx) {
        // Uses the same filtered list as drawLoansTab, so index i here is the loan drawn in row i.
        List<LoanApplication> loans = getDisplayableLoans();
        int startY = y + 46;
        // Only the four loans drawn by drawLoansTab have buttons.
        for (int i = 0; i < Math.min(loans.size(), 4); i++) {
            LoanApplication loan = loans.get(i);
            // Rows are 54 px apart from y+46, so the four rows start at y+46, y+100, y+154 and
            // y+208.
            int ry = startY + i * 54;
            // Repayment buttons act only on active or overdue loans. "Pay Full" sends the
            // outstanding balance as known on the client, and "Pay $100" sends a fixed 100. Their
            // hit areas meet, so a click sends one of them and returns.
            if (hit(mx, my, cx + 60, ry + 14, 60, BTN_H) &&
                    (loan.getStatus() == LoanApplication.Status.ACTIVE || loan.getStatus() == LoanApplication.Status.OVERDUE)) {
                // The loan is identified by its ID string. The amount is the balance the client
                // last received, which may differ from the server's current value.
                PacketDistributor.sendToServer(new RepayLoanPacket(loan.getLoanId().toString(), loan.getOutstandingBalance()));
                return;
            }
            if (hit(mx, my, cx + 60, ry + 28, 60, BTN_H) &&
                    (loan.getStatus() == LoanApplication.Status.ACTIVE || loan.getStatus() == LoanApplication.Status.OVERDUE)) {
                PacketDistributor.sendToServer(new RepayLoanPacket(loan.getLoanId().toString(), 100));
                return;
            }
        }
    }

    private void handleCollectClick(double mx, double my, int x, int y, int cx) {
        // The index sent to the server is the position in this list, so it only refers to the
        // intended stack if the server's list has the same order.
        List<ItemStack> collateral = menu.getPendingCollateral();
        int startY = y + 62;
        // Only the eight rows drawn by drawCollectTab have a Take button.
        for (int i = 0; i < Math.min(collateral.size(), 8); i++) {
            // The 22 px pitch is the 20 px row plus a 2 px gap, as in drawCollectTab.
            int ry = startY + i * 22;
            if (hit(mx, my, x + W - PAD - 44, ry + 4, 40, BTN_H)) {
                // The packet is sent without changing the local list. The screen shows the change
                // only after the menu's data is updated.
                PacketDistributor.sendToServer(new WithdrawCollateralPacket(i));
                return;
            }
        }
    }

    /** Handle clicks inside the collateral popup. */
    private void handleCollateralPopupClick(double mx, double my) {
        // Shares its layout with drawCollateralPopup, so both compute the same px, py and centre.
        int[] cp = collPopupLayout();
        int px = cp[0], py = cp[1], pw = cp[2], ph = cp[3], ccx = cp[4];

        // Close button (top-right corner)
        if (hit(mx, my, px + pw - 58, py + 6, 50, BTN_H)) {
            collateralPopupOpen = false; return;
        }
        // Done button closes the popup
        if (hit(mx, my, ccx - BTN_W / 2, py + COLL_DONE_Y, BTN_W, BTN_H)) {
            collateralPopupOpen = false; return;
        }

        // Inventory grid slots (click to toggle pledge)
        List<ItemStack> slots = getPlayerInvSlots();
        int slotSize = 18;
        int gridCols = 9;
        int gridW    = gridCols * slotSize;
        // The grid is 162 px wide (9 × 18), giving gridX = px + (310 - 162) / 2 = px + 74.
        int gridX    = px + (pw - gridW) / 2;
        int gridY    = py + COLL_GRID_Y;

        // Index i maps to row i / 9 and column i % 9, the same mapping the draw code uses for slot
        // i.
        for (int i = 0; i < slots.size(); i++) {
            int col   = i % gridCols;
            int row   = i / gridCols;
            int slotX = gridX + col * slotSize;
            int slotY = gridY + row * slotSize;
            // The hit area is 17 px, matching the drawn slot square and leaving a 1 px gap so that
            // a click on a border hits no slot.
            if (inBounds(mx, my, slotX, slotY, slotSize - 1, slotSize - 1)) {
                ItemStack stack = slots.get(i);
                if (!stack.isEmpty()) {
                    var rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    if (rl != null) {
                        String itemId = rl.toString();
                        // Only items found in the market registry can be pledged. A click on an
                        // empty slot or an unregistered item falls through to the row controls and
                        // then does nothing.
                        if (!MarketRegistry.getById(itemId).isEmpty()) { togglePledge(itemId); return; }
                    }
                }
            }
        }

        // Pledged list +/- and remove buttons
        List<Map.Entry<String, Integer>> pledged = new ArrayList<>(pledgedCollateral.entrySet());
        // The list is rebuilt from the map each click, so row i matches the order
        // drawCollateralPopup used for the same map.
        for (int i = 0; i < Math.min(pledged.size(), 4); i++) {
            String itemId = pledged.get(i).getKey();
            // Row i starts at py + 134 + 18·i. The control boxes sit 1 px below the row top and
            // are 12 px tall.
            int ry = py + COLL_ROWS_Y + i * COLL_ROW_H;
            // -1 button: px+220..px+238
            // +1 button: px+270..px+288
            // remove (x): px+292..px+306
            int minX  = px + 220, plusX = px + 270, delX = px + 292;
            if (inBounds(mx, my, minX,  ry + 1, 18, 12)) { adjustPledgeQty(itemId, -1); return; }
            if (inBounds(mx, my, plusX, ry + 1, 18, 12)) { adjustPledgeQty(itemId, +1); return; }
            // Removing from the ×-button goes around togglePledge but still recalculates the
            // preview, so the bonus and rate update immediately.
            if (inBounds(mx, my, delX,  ry + 1, 14, 12)) { pledgedCollateral.remove(itemId); recalcPreview(); return; }
        }
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and renderBg once. The dim overlay and popup are drawn
        // after it so they cover it, and the tooltip comes last so it stays on top.
        super.render(g, mx, my, pt);

        if (collateralPopupOpen) {
            // Dim the background
            g.fill(leftPos, topPos, leftPos + W, topPos + H, 0xCC000000);
            drawCollateralPopup(g, mx, my);
        }

        // Called even while the popup is open. Hovered menu slots could then produce a tooltip
        // over the dimmed area.
        renderTooltip(g, mx, my);
    }

    /**
     * Paints the panel background and border first, then, unless the popup is open, the header,
     * tabs and active tab content.
     */
    @Override protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos, cx = leftPos + W / 2;
        g.fill(x, y, x + W, y + H, COL_BG);
        g.fill(x, y, x + W, y + 1, COL_BORDER);
        g.fill(x, y + H - 1, x + W, y + H, COL_BORDER);
        g.fill(x, y, x + 1, y + H, COL_BORDER);
        g.fill(x + W - 1, y, x + W, y + H, COL_BORDER);

        if (collateralPopupOpen) return; // popup is drawn separately in render()

        // The header strip is 20 px tall. The tab row starts just below it at y+22.
        g.fill(x, y, x + W, y + 20, COL_PANEL);
        g.drawString(font, "TREASURY", x + PAD, y + 6, COL_GOLD);
        String bal = "$" + menu.getPlayerBalance();
        // The balance is right-aligned by subtracting its rendered width from the panel's right
        // padding edge.
        g.drawString(font, bal, x + W - PAD - font.width(bal), y + 6, COL_WHITE);

        // The pending count appears in the Collect tab label and turns its accent amber, so
        // returned items are visible from any tab.
        int pendingCount = menu.getPendingCollateral().size();
        String collectLabel = pendingCount > 0 ? "Collect (" + pendingCount + ")" : "Collect Collateral";
        drawTab(g, x+PAD,     y+22, 76,  BTN_H, "Apply for Loan",  currentTab == 0, mx, my, COL_WHITE);
        drawTab(g, x+PAD+80,  y+22, 76,  BTN_H, "My Loans",        currentTab == 1, mx, my, COL_WHITE);
        drawTab(g, x+PAD+160, y+22, 108, BTN_H, collectLabel,      currentTab == 2, mx, my, pendingCount > 0 ? COL_AMBER : COL_WHITE);

        g.fill(x, y+36, x + W, y+37, COL_BORDER);

        if (currentTab == 0)      drawApplyTab(g, x, y, cx, mx, my);
        else if (currentTab == 1) drawLoansTab(g, x, y, cx, mx, my);
        else                      drawCollectTab(g, x, y, cx, mx, my);
    }

    /**
     * An empty body suppresses AbstractContainerScreen's default title and inventory labels, which
     * would otherwise draw over this custom layout.
     */
    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {}

    // ── APPLY TAB ─────────────────────────────────────────────────────────────

    private void drawApplyTab(GuiGraphics g, int x, int y, int cx, int mx, int my) {
        // Draws the apply form. Its button geometry must stay identical to handleApplyClick.
        g.drawCenteredString(font, "Loan Amount", cx, y + 42, COL_TEAL);
        g.drawCenteredString(font, "$" + loanAmount, cx, y + 54, COL_GOLD);
        g.drawString(font, "Max (no collateral): $" + menu.getMaxLoanNoCollateral(), x+PAD, y+68, COL_GRAY);
        g.drawString(font, "Max (with collateral): $" + menu.getMaxLoanWithCollateral(), cx+4, y+68, COL_GRAY);

        // Index-aligned with dLbls. The sign of each delta picks green or red for its label.
        long[] deltas = {-1000, -500, -300, -100, 100, 300, 500, 1000};
        String[] dLbls = {"-1k", "-500", "-300", "-100", "+100", "+300", "+500", "+1k"};
        int bw = 38, gap = 4, totalW = 8 * bw + 7 * gap;
        // amtY = y + 82 is also hardcoded in handleApplyClick.
        int startX = cx - totalW / 2, amtY = y + 82;
        for (int i = 0; i < deltas.length; i++) {
            int bx = startX + i * (bw + gap);
            boolean h = hit(mx, my, bx, amtY, bw, BTN_H);
            g.fill(bx, amtY, bx+bw, amtY+BTN_H, h ? 0xFF444444 : 0xFF2A2A2A);
            g.drawCenteredString(font, dLbls[i], bx+bw/2, amtY+3, deltas[i]>0 ? COL_GREEN : COL_RED);
        }

        g.drawCenteredString(font, "Term", cx, y+108, COL_TEAL);
        int[] terms = {3, 7, 14};
        String[] tLbl = {"3 days", "7 days", "14 days"};
        // Same geometry as the term hit test: tx = cx - 113 with a 78 px pitch.
        int tbw = 70, termY = y + 118, tx = cx - (3 * tbw + 16) / 2;
        for (int i = 0; i < 3; i++) {
            int bx = tx + i * (tbw + 8);
            boolean sel = termDays == terms[i], h = hit(mx, my, bx, termY, tbw, BTN_H);
            g.fill(bx, termY, bx+tbw, termY+BTN_H, sel ? 0xFF1A5A3A : (h ? 0xFF333333 : 0xFF222222));
            if (sel) g.fill(bx, termY, bx+tbw, termY+1, COL_TEAL);
            g.drawCenteredString(font, tLbl[i], bx+tbw/2, termY+3, sel ? COL_WHITE : COL_LGRAY);
        }

        g.drawCenteredString(font, "Rate Type", cx, y+134, COL_TEAL);
        int rateY = y + 145;
        boolean hF = hit(mx, my, cx - 60, rateY, 56, BTN_H);
        boolean hV = hit(mx, my, cx + 6,  rateY, 56, BTN_H);
        // When Variable is not allowed, its button is drawn dimmed and a hint appears under it.
        // The click handler ignores it in the same case.
        boolean varOk = menu.isVariableAvailable();

        g.fill(cx-60, rateY, cx-4, rateY+BTN_H, rateFixed ? 0xFF1A5A3A : (hF ? 0xFF333333 : 0xFF222222));
        g.drawCenteredString(font, "Fixed", cx-32, rateY+3, rateFixed ? COL_GREEN : COL_LGRAY);
        // Variable, when selected, always gets the highlight fill. Otherwise the fill depends on
        // availability and hover.
        g.fill(cx+6, rateY, cx+62, rateY+BTN_H,
                !rateFixed ? 0xFF1A5A3A : (varOk ? (hV ? 0xFF333333 : 0xFF222222) : 0xFF1A1A1A));
        g.drawCenteredString(font, "Variable", cx+34, rateY+3,
                !rateFixed ? COL_GREEN : (varOk ? COL_LGRAY : 0xFF444444));
        if (!varOk) g.drawCenteredString(font, "(low risk only)", cx+34, rateY+BTN_H+2, 0xFF444444);

        // Collateral toggle + Select Items button
        int collY = y + 174;
        boolean hColl = hit(mx, my, cx - 56, collY, 80, BTN_H);
        g.fill(cx-56, collY, cx+24, collY+BTN_H, hasCollateral ? 0xFF3A3A10 : (hColl ? 0xFF333333 : 0xFF222222));
        g.drawCenteredString(font, hasCollateral ? "§aCollateral: ON" : "§7Collateral: OFF", cx-16, collY+3, COL_WHITE);

        if (hasCollateral) {
            boolean hSel = hit(mx, my, cx + 28, collY, 76, BTN_H);
            g.fill(cx+28, collY, cx+28+76, collY+BTN_H, hSel ? 0xFF1A4A6A : 0xFF0F2E44);
            // The badge counts distinct pledged item types, at most four because of the cap in
            // togglePledge, not the total quantity.
            int badge = pledgedCollateral.size();
            g.drawCenteredString(font, badge > 0 ? "Items (" + badge + ")" : "Select Items", cx+66, collY+3, badge > 0 ? COL_TEAL : COL_LGRAY);

            // Show pledged items below the toggle (one line each, capped at 3 visible)
            if (!pledgedCollateral.isEmpty()) {
                // Lines are 10 px apart from collY+16. After drawing, sy reaches collY+26, then
                // collY+36, then collY+46, and only the last passes the check. So three entries
                // are shown at most, even though up to four can be pledged.
                int sy = collY + 16;
                for (var e : pledgedCollateral.entrySet()) {
                    Optional<MarketItem> opt = MarketRegistry.getById(e.getKey());
                    String name = opt.map(MarketItem::getDisplayName).orElse(e.getKey());
                    long price  = getClientItemPrice(e.getKey());
                    g.drawString(font, "§7+ §f" + e.getValue() + "x " + name + " §7= §a$" + price * e.getValue(),
                            cx-56, sy, COL_WHITE, false); // false = no shadow
                    sy += 10;
                    // The break comes after drawing, so the entry that pushes sy past the limit is
                    // still shown.
                    if (sy > collY + 36) break;
                }
            } else {
                g.drawString(font, "§8No items pledged yet", cx-56, collY+16, 0xFF555555, false);
            }
            // Drawn at collY+28. It is only set when the pledge map is empty, in which case only
            // the "No items pledged yet" line sits above it.
            if (collateralWarning)
                g.drawCenteredString(font, "§cSelect at least one item to pledge!", cx, collY+28, COL_RED);
        }

        // The preview block starts at y+218, below the up to three pledge lines that end around
        // y+220 at most.
        int prevY = y + 218;
        g.fill(x+PAD, prevY, x+W-PAD, prevY+1, 0x33FFFFFF);
        // The rate is stored as a fraction: 0.015 is shown as 1.50%.
        g.drawString(font, "Daily rate: " + String.format("%.2f%%", previewDailyRate*100), x+PAD, prevY+6, COL_LGRAY);
        g.drawString(font, "Total repayment: §a$" + previewTotalRepayment, x+PAD, prevY+18, COL_LGRAY);

        // Client-side likelihood / delay estimate
        {
            double econRate   = menu.getCurrentEconRate();
            double collBonus  = hasCollateral ? calcClientCollateralBonus() : 0.0;
            // Unlike recalcPreview, this per-frame estimate uses loanAmount without the 100 floor.
            // It is recomputed on every frame rather than cached.
            double risk = LoanData.calcRiskScore(loanAmount, menu.getPlayerBalance(),
                    (int) menu.getLoans().stream()
                            .filter(l -> l.getStatus() == com.telretro.data.LoanApplication.Status.ACTIVE
                                    || l.getStatus() == com.telretro.data.LoanApplication.Status.PENDING
                                    || l.getStatus() == com.telretro.data.LoanApplication.Status.OVERDUE)
                            .count(),
                    collBonus, econRate, 0.0);
            // Converts ticks to whole minutes at 20 ticks per second. For example, 24000 / 20 / 60
            // = 20. Integer division truncates, so any value under 1200 ticks shows as 0 min.
            long delayMins = LoanData.approvalDelay(risk) / 20 / 60;
            g.drawString(font, "Approval likelihood: " + approvalLikelihoodLabel(risk),
                    cx + 4, prevY + 6, approvalLikelihoodColour(risk), false);
            g.drawString(font, "Decision in: ~" + delayMins + " min",
                    cx + 4, prevY + 18, COL_LGRAY);
        }

        g.drawString(font, "Economy rate: " + String.format("%.2f%%", menu.getCurrentEconRate()*100) + "/day",
                x+PAD, prevY+30, COL_GRAY);

        // The submit button is centred and 26 px above the panel bottom, at y+254. The click
        // handler tests the same spot.
        int submitX = cx - BTN_W / 2, submitY = y + H - 26;
        boolean hSub = hit(mx, my, submitX, submitY, BTN_W, BTN_H);
        g.fill(submitX, submitY, submitX+BTN_W, submitY+BTN_H, hSub ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "Apply", cx, submitY+3, COL_WHITE);
    }

    // ── LOANS TAB ─────────────────────────────────────────────────────────────

    private void drawLoansTab(GuiGraphics g, int x, int y, int cx, int mx, int my) {
        // REPAID and DENIED loans are already filtered out of this list.
        List<LoanApplication> loans = getDisplayableLoans();
        // The empty message appears only when every loan is repaid or denied, or there are none.
        if (loans.isEmpty()) { g.drawCenteredString(font, "No active loans.", cx, y+140, COL_GRAY); return; }
        int startY = y + 46;
        // Only the first four loans are drawn. With the 54 px pitch, the fourth row ends at y+258,
        // inside the 280 px panel.
        for (int i = 0; i < Math.min(loans.size(), 4); i++) {
            LoanApplication loan = loans.get(i);
            int ry = startY + i * 54;

            // Translucent tints mark the row: reddish for overdue, amber for pending, and faint
            // white otherwise.
            int bgCol = loan.getStatus() == LoanApplication.Status.OVERDUE ? 0x33FF2200
                    : loan.getStatus() == LoanApplication.Status.PENDING   ? 0x33FFAA00
                    : 0x11FFFFFF;
            g.fill(x+PAD, ry, x+W-PAD, ry+50, bgCol);
            g.fill(x+PAD, ry, x+W-PAD, ry+1, COL_BORDER);

            String statusStr = switch (loan.getStatus()) {
                case ACTIVE  -> "§a✓ ACTIVE";
                case PENDING -> "§e⏳ PENDING APPROVAL";
                case OVERDUE -> "§c⚠ OVERDUE";
                case REPAID  -> "§7✓ REPAID";
                default      -> "§7" + loan.getStatus().name();
            };
            g.drawString(font, statusStr, x+PAD+4, ry+4, COL_WHITE, false);

            String rateStr   = loan.getRateType() == LoanApplication.RateType.FIXED ? "Fixed" : "Variable";
            String collTag   = loan.getCollateral().isEmpty() ? "" : " §7[§eCollateral§7]";
            g.drawString(font, "$" + loan.getPrincipal() + " | " + rateStr + " | " + loan.getTermDays() + "d term" + collTag,
                    x+PAD+4, ry+16, COL_LGRAY, false);

            // Pending loans show no balance, due day or repay buttons, only their risk score. The
            // buttons appear only for ACTIVE or OVERDUE, matching handleLoansClick.
            if (loan.getStatus() != LoanApplication.Status.PENDING) {
                g.drawString(font, "Outstanding: §c$" + loan.getOutstandingBalance(), x+PAD+4, ry+28, COL_WHITE, false);
                // Integer division gives the day number. A due tick of 2.5 days' worth of ticks
                // shows as the earlier whole day.
                long dueDay = loan.getDueTick() / LoanData.TICKS_PER_DAY;
                g.drawString(font, "Due: Day " + dueDay, x+PAD+4, ry+38, COL_LGRAY, false);

                if (loan.getStatus() == LoanApplication.Status.ACTIVE || loan.getStatus() == LoanApplication.Status.OVERDUE) {
                    boolean hFull = hit(mx, my, cx+60, ry+14, 60, BTN_H);
                    boolean h100  = hit(mx, my, cx+60, ry+28, 60, BTN_H);
                    g.fill(cx+60, ry+14, cx+120, ry+14+BTN_H, hFull ? 0xFF1A7A3A : 0xFF0F5228);
                    g.drawCenteredString(font, "Pay Full", cx+90, ry+17, COL_WHITE);
                    g.fill(cx+60, ry+28, cx+120, ry+28+BTN_H, h100 ? 0xFF333355 : 0xFF222233);
                    g.drawCenteredString(font, "Pay $100", cx+90, ry+31, COL_WHITE);
                }
            } else {
                g.drawString(font, "Awaiting approval...", x+PAD+4, ry+28, COL_AMBER, false);
                // The stored risk fraction is shown as a whole percent: 0.42 becomes 42%.
                g.drawString(font, "Risk: " + String.format("%.0f%%", loan.getRiskScore()*100), x+PAD+4, ry+38, COL_GRAY, false);
            }
        }
    }

    // ── COLLECT TAB ───────────────────────────────────────────────────────────

    private void drawCollectTab(GuiGraphics g, int x, int y, int cx, int mx, int my) {
        // Returned collateral comes from the menu, one ItemStack per row, in the same order
        // handleCollectClick uses to pick an index.
        List<ItemStack> collateral = menu.getPendingCollateral();
        g.fill(x, y+37, x+W, y+38, COL_BORDER);
        g.drawString(font, "Returned collateral from repaid or denied loans.", x+PAD, y+44, COL_GRAY);
        g.fill(x+PAD, y+54, x+W-PAD, y+55, 0x33FFFFFF);

        if (collateral.isEmpty()) { g.drawCenteredString(font, "§7No collateral to collect.", cx, y+140, COL_GRAY); return; }
        int startY = y + 62;
        // Rows are 20 px with a 2 px gap. Eight rows span 176 px from y+62, and the overflow note
        // goes 6 px below at y+244.
        int slotSize = 20, maxShow = 8;
        for (int i = 0; i < Math.min(collateral.size(), maxShow); i++) {
            ItemStack stack = collateral.get(i);
            // Even rows get a faint stripe so that adjacent rows can be told apart.
            int ry = startY + i * (slotSize + 2);
            if (i % 2 == 0) g.fill(x+PAD, ry, x+W-PAD, ry+slotSize, 0x11FFFFFF);
            g.renderItem(stack, x+PAD+2, ry+2);
            String name = stack.getHoverName().getString();
            String qty  = "x" + stack.getCount();
            g.drawString(font, name, x+PAD+slotSize+2, ry+(slotSize/2)-4, COL_WHITE, false);
            g.drawString(font, qty, x+PAD+slotSize+2+font.width(name)+4, ry+(slotSize/2)-4, COL_LGRAY, false);
            int btnX = x+W-PAD-44;
            boolean hTake = hit(mx, my, btnX, ry+4, 40, BTN_H);
            g.fill(btnX, ry+4, btnX+40, ry+4+BTN_H, hTake ? 0xFF1A7A3A : 0xFF0F5228);
            g.drawCenteredString(font, "Take", btnX+20, ry+7, COL_WHITE);
        }
        // Extra stacks are only counted, not listed. They move into view as earlier ones are taken
        // and the list shrinks.
        if (collateral.size() > maxShow)
            g.drawCenteredString(font, "§7+ " + (collateral.size()-maxShow) + " more — collect items to see rest",
                    cx, startY + maxShow * (slotSize + 2) + 6, COL_GRAY);
    }

    // ── COLLATERAL POPUP ──────────────────────────────────────────────────────

    private void drawCollateralPopup(GuiGraphics g, int mx, int my) {
        // Uses the same layout source as handleCollateralPopupClick, so drawn controls and hit
        // areas share coordinates.
        int[] cp = collPopupLayout();
        int px = cp[0], py = cp[1], pw = cp[2], ph = cp[3], ccx = cp[4];

        // Background & border
        g.fill(px, py, px+pw, py+ph, COL_PANEL);
        g.fill(px, py, px+pw, py+1, COL_BORDER);
        g.fill(px, py+ph-1, px+pw, py+ph, COL_BORDER);
        g.fill(px, py, px+1, py+ph, COL_BORDER);
        g.fill(px+pw-1, py, px+pw, py+ph, COL_BORDER);

        // Title
        g.drawCenteredString(font, "SELECT COLLATERAL", ccx, py+6, COL_TEAL);
        g.drawString(font, "§7Click items to pledge (market-registered only)", px+6, py+16, COL_GRAY);

        // Close button
        boolean hX = hit(mx, my, px+pw-58, py+6, 50, BTN_H);
        g.fill(px+pw-58, py+6, px+pw-8, py+6+BTN_H, hX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Close", px+pw-33, py+9, COL_WHITE);

        // ── Player inventory grid ─────────────────────────────────────────────
        List<ItemStack> slots = getPlayerInvSlots();
        int slotSize = 18, gridCols = 9;
        int gridW    = gridCols * slotSize;
        // The same grid arithmetic as the click handler: 9 columns of 18 px centred at px+74,
        // starting at py+28.
        int gridX    = px + (pw - gridW) / 2;
        int gridY    = py + COLL_GRID_Y;

        // Iterates the 36 display-ordered slots, so index 27 is the first hotbar slot.
        for (int i = 0; i < slots.size(); i++) {
            int col   = i % gridCols;
            int row   = i / gridCols;
            int slotX = gridX + col * slotSize;
            int slotY = gridY + row * slotSize;

            // Separator between main inv (rows 0-2, displayed here) and hotbar at row 3
            if (i == 27) { // row 3 = hotbar
                // The separator line sits 2 px above the hotbar row, in the gap between row 3 and
                // row 4.
                g.fill(gridX, slotY - 2, gridX + gridW, slotY - 1, 0x44FFFFFF);
            }

            ItemStack stack = slots.get(i);
            boolean hov = inBounds(mx, my, slotX, slotY, slotSize - 1, slotSize - 1);
            boolean isReg = false;
            String sid = "";
            if (!stack.isEmpty()) {
                var rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (rl != null) {
                    sid = rl.toString();
                    isReg = !MarketRegistry.getById(sid).isEmpty();
                }
            }
            // A slot is highlighted if its item type is pledged. Every stack of that type is
            // highlighted, not just the one clicked.
            boolean pledgedSlot = !sid.isEmpty() && pledgedCollateral.containsKey(sid);

            // Slot background
            if (pledgedSlot)           g.fill(slotX, slotY, slotX+slotSize-1, slotY+slotSize-1, 0x8800DDCC);
            else if (hov && isReg)     g.fill(slotX, slotY, slotX+slotSize-1, slotY+slotSize-1, 0x44FFFFFF);
            else                       g.fill(slotX, slotY, slotX+slotSize-1, slotY+slotSize-1, 0x22FFFFFF);

            if (!stack.isEmpty()) {
                g.renderItem(stack, slotX + 1, slotY + 1);
                // Registered items get their count overlay. Unregistered ones get a dark overlay
                // drawn after the item, which dims them to show they cannot be pledged.
                if (isReg)
                    g.renderItemDecorations(font, stack, slotX + 1, slotY + 1);
                else
                    g.fill(slotX, slotY, slotX+slotSize-1, slotY+slotSize-1, 0xAA000000); // darken non-market
            }
        }

        // ── Pledged items section ─────────────────────────────────────────────
        g.fill(px+4, py+COLL_HDR_DIVIDER_Y, px+pw-4, py+COLL_HDR_DIVIDER_Y+1, 0x44FFFFFF);
        g.drawString(font, "Pledged items:", px+6, py+COLL_HDR_LABEL_Y, COL_TEAL, false);
        // Column headers
        g.drawString(font, "§7Item",     px+6,   py+COLL_COL_HDR_Y, COL_GRAY, false);
        g.drawString(font, "§7Price/u",  px+110, py+COLL_COL_HDR_Y, COL_GRAY, false);
        g.drawString(font, "§7Total",    px+162, py+COLL_COL_HDR_Y, COL_GRAY, false);

        // Copied in insertion order so that row i here is row i for the click handler.
        List<Map.Entry<String, Integer>> pledgedList = new ArrayList<>(pledgedCollateral.entrySet());
        long totalValue = 0;
        if (pledgedList.isEmpty()) {
            // Draw empty-state message inside the rows area — no overlap with divider
            g.drawCenteredString(font, "§8Nothing pledged — click an item above", ccx, py + COLL_ROWS_Y + 4, 0xFF555555);
        } else {
            // totalValue sums only the rows drawn, at most four, which is every pledge because
            // togglePledge stops at four.
            for (int i = 0; i < Math.min(pledgedList.size(), 4); i++) {
                String itemId  = pledgedList.get(i).getKey();
                int    qty     = pledgedList.get(i).getValue();
                // Read live each frame, so the qty/max label shows when the player now holds less
                // than was pledged.
                int    maxQty  = countInInventory(itemId);
                long   price   = getClientItemPrice(itemId);
                long   total   = price * qty;
                totalValue += total;
                Optional<MarketItem> opt = MarketRegistry.getById(itemId);
                String name = opt.map(MarketItem::getDisplayName).orElse(itemId);
                int ry = py + COLL_ROWS_Y + i * COLL_ROW_H;

                if (i % 2 == 0) g.fill(px+4, ry, px+pw-4, ry+COLL_ROW_H-2, 0x11FFFFFF);

                // Truncate name so it doesn't overlap price columns
                String dn = name;
                // Characters are cut from the end until the name fits in 130 px or only four
                // characters remain, keeping it clear of the price column at px+110.
                int maxNameW = 130;
                while (font.width(dn) > maxNameW && dn.length() > 4) dn = dn.substring(0, dn.length()-1);
                // ".." is appended only if something was cut, so a name that fits is drawn
                // unchanged.
                if (!dn.equals(name)) dn = dn + "..";

                int textY = ry + 4;
                g.drawString(font, "§f" + qty + "x " + dn,     px+6,   textY, COL_WHITE, false);
                g.drawString(font, "§e$" + price,               px+110, textY, COL_AMBER, false);
                g.drawString(font, "§a$" + total,               px+162, textY, COL_GREEN, false);

                // Controls: –  [qty/max]  +  ×
                // px+220: minus  (18px)
                // px+255: qty text centred
                // px+270: plus   (18px)
                // px+292: remove (14px)
                int minX  = px + 220, plusX = px + 270, delX = px + 292;
                // These boxes match the click handler exactly: minus at px+220, plus at px+270
                // (both 18 px) and remove at px+292 (14 px), all 12 px tall from ry+1.
                boolean hM = inBounds(mx, my, minX,  ry+1, 18, 12);
                boolean hP = inBounds(mx, my, plusX, ry+1, 18, 12);
                boolean hD = inBounds(mx, my, delX,  ry+1, 14, 12);

                // − button  (18 px wide → text centred at minX+9)
                g.fill(minX, ry+1, minX+18, ry+13, hM ? 0xFF555555 : 0xFF333333);
                g.drawCenteredString(font, "-", minX+9, ry+3, COL_RED);

                // qty/max — centred between minus and plus buttons
                // minus right edge = px+238; plus left edge = px+270; mid ≈ px+255
                g.drawCenteredString(font, qty + "/" + maxQty, px+255, ry+3, COL_WHITE);

                // + button  (18 px wide → text centred at plusX+9)
                g.fill(plusX, ry+1, plusX+18, ry+13, hP ? 0xFF555555 : 0xFF333333);
                g.drawCenteredString(font, "+", plusX+9, ry+3, COL_GREEN);

                // × button  (14 px wide → text centred at delX+7)
                g.fill(delX, ry+1, delX+14, ry+13, hD ? 0xFF7A1A1A : 0xFF521010);
                g.drawCenteredString(font, "x", delX+7, ry+3, COL_RED);
            }
        }

        // ── Summary: collateral ratio + approval likelihood ───────────────────────
        g.fill(px+4, py+COLL_SUMMARY_DIV_Y, px+pw-4, py+COLL_SUMMARY_DIV_Y+1, 0x44FFFFFF);
        // The summary appears only once something is pledged. Otherwise a prompt fills its place.
        if (!pledgedList.isEmpty()) {
            // Ratio of collateral value to loan amount. For example, 1500 against 1000 shows 1.5x.
            // A loan amount of 0 shows 0.0x rather than dividing by zero.
            double ratio = loanAmount > 0 ? (double) totalValue / loanAmount : 0;
            double collBonus = LoanData.calcCollateralBonus(totalValue, Math.max(loanAmount, 1));
            double econRate  = menu.getCurrentEconRate();
            // Recomputed from the totalValue summed above rather than through
            // calcClientCollateralBonus. The figures agree because both use the same client prices
            // and quantities.
            double risk      = LoanData.calcRiskScore(loanAmount, menu.getPlayerBalance(),
                    (int) menu.getLoans().stream()
                            .filter(l -> l.getStatus() == com.telretro.data.LoanApplication.Status.ACTIVE
                                    || l.getStatus() == com.telretro.data.LoanApplication.Status.PENDING
                                    || l.getStatus() == com.telretro.data.LoanApplication.Status.OVERDUE)
                            .count(),
                    collBonus, econRate, 0.0);
            g.drawString(font, "§7Collateral: §a$" + totalValue + " §7vs Loan: §e$" + loanAmount + " §7(" + String.format("%.1fx", ratio) + ")",
                    px+6, py + COLL_SUMMARY_Y, COL_WHITE, false);
            g.drawString(font, "Approval likelihood: " + approvalLikelihoodLabel(risk),
                    px+6, py + COLL_SUMMARY_Y + 12, approvalLikelihoodColour(risk), false);
        } else {
            g.drawString(font, "§8Pledge items above to see likelihood", px+6, py + COLL_SUMMARY_Y, 0xFF555555, false);
        }

        // Done button
        boolean hDone = hit(mx, my, ccx - BTN_W/2, py + COLL_DONE_Y, BTN_W, BTN_H);
        g.fill(ccx - BTN_W/2, py+COLL_DONE_Y, ccx+BTN_W/2, py+COLL_DONE_Y+BTN_H, hDone ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "Done", ccx, py+COLL_DONE_Y+3, COL_WHITE);
    }

    /**
     * Collected into a new list on each call. Both the draw and click paths call this, so they see
     * the same order as long as the menu data has not changed between them.
     */
    private List<LoanApplication> getDisplayableLoans() {
        return menu.getLoans().stream()
                .filter(l -> l.getStatus() != LoanApplication.Status.REPAID
                        && l.getStatus() != LoanApplication.Status.DENIED)
                .collect(Collectors.toList());
    }

    /**
     * Draws one tab. The active tab is filled with the panel colour and gets a top accent line;
     * inactive tabs darken or lighten on hover.
     */
    private void drawTab(GuiGraphics g, int bx, int by, int bw, int bh, String label, boolean active,
                         int mx, int my, int accentColour) {
        boolean h = hit(mx, my, bx, by, bw, bh);
        g.fill(bx, by, bx+bw, by+bh, active ? COL_PANEL : (h ? 0xFF1E2A3A : 0xFF141E2A));
        // Opaque ARGB colours are negative ints; only 0 means no accent.
        if (active) g.fill(bx, by, bx+bw, by+1, accentColour != 0 ? accentColour : COL_TEAL);
        // An inactive tab shows its label in the accent colour. Callers pass COL_WHITE or
        // COL_AMBER, so the light-grey fallback applies only when the accent is 0.
        int labelCol = active ? COL_WHITE : (accentColour != 0 && !active ? accentColour : COL_LGRAY);
        g.drawCenteredString(font, label, bx + bw / 2, by + 3, labelCol);
    }
}
