/*
 * Client-side bank GUI that draws the balance, the last ten transactions, a money transfer form
 * and up to two pending items, reading all of them from the BankMenu on every frame in renderBg.
 * Sending money takes two steps: Send runs doTransfer, which checks for a name and a positive
 * whole amount and opens a confirmation popup, and only a click on the popup's Confirm area in
 * mouseClicked sends TransferMoneyPacket. drawTransferPopup stores the popup button positions
 * during render, and mouseClicked hit-tests against them, so clicks use the coordinates from the
 * latest frame. Each Take button sends WithdrawPendingItemPacket with its row index.
 */
package com.telretro.screen;

import com.telretro.data.Transaction;
import com.telretro.menu.BankMenu;
import com.telretro.network.packet.TransferMoneyPacket;
import com.telretro.network.packet.WithdrawPendingItemPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Bank screen. 256×310 px layout.
 *
 * Layout:
 *   y=0   : title bar
 *   y=25  : balance row
 *   y=35  : thin separator
 *   y=40  : "Recent Transactions" label
 *   y=53  : transaction rows (max 10, 13 px each → bottom at y=183)
 *   y=192 : transfer separator
 *   y=197 : "Transfer" label
 *   y=212 : player EditBox + Amount EditBox + Send button
 *   y=234 : pending separator (only when pending items exist)
 *   y=239 : "Pending Items" label
 *   y=253 : pending item rows (max 2, 16 px each → bottom at y=285)
 */
public class BankScreen extends AbstractContainerScreen<BankMenu> {

    /**
     * W and H become imageWidth and imageHeight, from which the panel is centred, and every draw
     * call offsets from leftPos and topPos; PAD is the left and right margin.
     */
    private static final int W = 256, H = 310, PAD = 8;
    private static final int TRANSFER_SEP_Y  = 192;
    private static final int TRANSFER_LABEL_Y= 197;
    private static final int TRANSFER_FIELD_Y= 212;
    private static final int PENDING_SEP_Y   = 234;   // 234+16+3=253, 2 rows ends at 285
    private static final int PENDING_LABEL_Y = 239;
    private static final int PENDING_ITEMS_Y = 253;

    /**
     * Colours are ARGB ints with a fully opaque alpha byte, as GuiGraphics.fill expects.
     */
    private static final int COL_BG    = 0xFF1A1A2E;
    private static final int COL_PANEL = 0xFF16213E;
    private static final int COL_BORDER= 0xFF0F3460;
    private static final int COL_GOLD  = 0xFFFFD700;
    private static final int COL_WHITE = 0xFFFFFFFF;
    private static final int COL_GREEN = 0xFF44FF44;
    private static final int COL_RED   = 0xFFFF4444;

    /**
     * Created in init and read by doTransfer and keyPressed, so they must not be used before the
     * first init.
     */
    private EditBox playerField;
    private EditBox amountField;
    /**
     * Kept so a rebuild can remove the old Take buttons; otherwise stale buttons with outdated
     * indices would stay on screen.
     */
    private final List<Button> pendingButtons = new ArrayList<>();

    /**
     * Popup state; the name and amount are copied when Send is pressed, so the packet carries
     * exactly the values shown in the popup.
     */
    private boolean showTransferConfirm   = false;
    private String  pendingTransferName   = "";
    private long    pendingTransferAmount = 0;

    /**
     * Written by drawTransferPopup on every frame in which the popup is shown, then read by
     * mouseClicked for hit-testing.
     */
    private int popupConfirmX, popupConfirmY, popupCancelX, popupCancelY;
    private static final int POPUP_BTN_W = 54, POPUP_BTN_H = 14;

    /**
     * The size is set after the super call so that init centres a 256×310 panel rather than the
     * default size.
     */
    public BankScreen(BankMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth  = W;
        this.imageHeight = H;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which every widget position below depends on.
        super.init();
        int x = leftPos, y = topPos;

        // Transfer form
        playerField = new EditBox(font, x + PAD, y + TRANSFER_FIELD_Y, 100, 14,
                Component.literal("Player name"));
        playerField.setMaxLength(40);
        playerField.setHint(Component.literal("Player name"));
        addRenderableWidget(playerField);

        // The amount box starts 6 px after the 100 px name box (106), and Send starts 6 px after
        // the 56 px amount box (168).
        amountField = new EditBox(font, x + PAD + 106, y + TRANSFER_FIELD_Y, 56, 14,
                Component.literal("Amount"));
        // Fifteen digits stay far below the 19-digit range of a long, so a digit-only value can
        // never overflow Long.parseLong.
        amountField.setMaxLength(15);
        amountField.setHint(Component.literal("Amount"));
        addRenderableWidget(amountField);

        // Send only validates and opens the popup; nothing is sent to the server until Confirm is
        // clicked.
        addRenderableWidget(Button.builder(Component.literal("Send"), btn -> doTransfer())
                .bounds(x + PAD + 168, y + TRANSFER_FIELD_Y - 1, 56, 16).build());

        rebuildPendingButtons();
    }

    public void rebuildPendingButtons() {
        // Old buttons are removed before new ones are added, so repeated calls do not stack
        // duplicate widgets.
        pendingButtons.forEach(this::removeWidget);
        pendingButtons.clear();
        List<ItemStack> pending = menu.getPendingItems();
        // Only the first two pending items get a button, matching the two rows drawn in renderBg.
        // Called from init and again by SyncPendingItemsPacket whenever a new list arrives.
        for (int i = 0; i < Math.min(pending.size(), 2); i++) {
            // idx is a per-iteration copy because the lambda needs an effectively final value; it
            // is the list position at the time the buttons were built.
            final int idx = i;
            // x = leftPos + 256 − 48 − 8 = leftPos + 200, and the 40 px width ends 8 px inside the
            // right margin; the rows sit at y 253 and 269.
            Button btn = Button.builder(Component.literal("Take"),
                            b -> PacketDistributor.sendToServer(new WithdrawPendingItemPacket(idx)))
                    .bounds(leftPos + W - 48 - PAD, topPos + PENDING_ITEMS_Y + i * 16, 40, 10).build();
            pendingButtons.add(btn);
            addRenderableWidget(btn);
        }
    }

    /**
     * Empty fields return silently, and input that is not a whole number, such as "1.5" or "abc",
     * is dropped by the caught NumberFormatException. Parsed values of zero or below, such as
     * "-5", also leave the popup closed.
     */
    private void doTransfer() {
        String name    = playerField.getValue().trim();
        String amtStr  = amountField.getValue().trim();
        if (name.isEmpty() || amtStr.isEmpty()) return;
        try {
            long amount = Long.parseLong(amtStr);
            if (amount > 0) {
                pendingTransferName   = name;
                pendingTransferAmount = amount;
                showTransferConfirm   = true;
            }
        } catch (NumberFormatException ignored) {}
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes an open popup first, and a second Escape closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (showTransferConfirm) { showTransferConfirm = false; return true; }
            onClose(); return true;
        }
        // While the popup is open, every other key is consumed, so the fields cannot change and no
        // key can close the screen behind it.
        if (showTransferConfirm) return true;
        // A key pressed while either field has focus goes only to that field and is consumed, so
        // typing the inventory key, for example, does not reach super.keyPressed and close the
        // screen.
        if (playerField.isFocused() || amountField.isFocused()) {
            var focused = this.getFocused();
            if (focused != null) focused.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The popup is modal: every click is consumed, and a click outside both buttons leaves it
        // open.
        if (showTransferConfirm) {
            if (inBounds(mx, my, popupConfirmX, popupConfirmY, POPUP_BTN_W, POPUP_BTN_H)) {
                PacketDistributor.sendToServer(
                        new TransferMoneyPacket(pendingTransferName, pendingTransferAmount));
                // Only the amount is cleared; the recipient name stays filled in.
                amountField.setValue("");
                showTransferConfirm = false;
            } else if (inBounds(mx, my, popupCancelX, popupCancelY, POPUP_BTN_W, POPUP_BTN_H)) {
                showTransferConfirm = false;
            }
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Half-open rectangle: with bx = 70 and bw = 54, x values from 70 up to but not including 124
     * hit.
     */
    private static boolean inBounds(double mx, double my, int bx, int by, int bw, int bh) {
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and renderBg once.
        super.render(g, mx, my, pt);
        // The popup is drawn after super.render so that it covers the widgets, and tooltips are
        // drawn last on top.
        if (showTransferConfirm) drawTransferPopup(g, mx, my);
        renderTooltip(g, mx, my);
    }

    private void drawTransferPopup(GuiGraphics g, int mx, int my) {
        int sx = leftPos, sy = topPos;
        // A translucent black fill dims the whole panel behind the popup.
        g.fill(sx, sy, sx + W, sy + H, 0xCC000000);

        int pw = 180, ph = 72;
        // Centred in the panel: px = leftPos + (256 − 180) / 2 = leftPos + 38, and py = topPos +
        // (310 − 72) / 2 = topPos + 119.
        int px = sx + (W - pw) / 2, py = sy + (H - ph) / 2;
        g.fill(px, py, px + pw, py + ph, COL_PANEL);
        g.fill(px, py,           px + pw, py + 1,      COL_BORDER);
        g.fill(px, py + ph - 1,  px + pw, py + ph,     COL_BORDER);
        g.fill(px, py,           px + 1,  py + ph,     COL_BORDER);
        g.fill(px + pw - 1, py,  px + pw, py + ph,     COL_BORDER);

        // The amount is shown as the raw number, without the K or M shortening that formatEMD
        // applies to the balance.
        g.drawCenteredString(font,
                "Send " + pendingTransferAmount + " EMD to", sx + W/2, py + 10, COL_WHITE);
        g.drawCenteredString(font,
                "\"" + pendingTransferName + "\"?", sx + W/2, py + 22, COL_GOLD);

        // btnY = topPos + 163; Confirm ends 4 px left of the centre line (leftPos + 70 to 124),
        // and Cancel starts 4 px right of it (leftPos + 132), leaving an 8 px gap.
        int btnY = py + 44;
        popupConfirmX = sx + W/2 - POPUP_BTN_W - 4; popupConfirmY = btnY;
        popupCancelX  = sx + W/2 + 4;               popupCancelY  = btnY;

        // Hover is tested against this frame's mouse position, and the hovered button gets a
        // lighter shade.
        boolean hoverC = inBounds(mx, my, popupConfirmX, popupConfirmY, POPUP_BTN_W, POPUP_BTN_H);
        boolean hoverX = inBounds(mx, my, popupCancelX,  popupCancelY,  POPUP_BTN_W, POPUP_BTN_H);
        g.fill(popupConfirmX, popupConfirmY, popupConfirmX+POPUP_BTN_W, popupConfirmY+POPUP_BTN_H,
                hoverC ? 0xFF1A7A3A : 0xFF0F5228);
        g.drawCenteredString(font, "Confirm", popupConfirmX + POPUP_BTN_W/2, popupConfirmY+3, COL_WHITE);
        g.fill(popupCancelX,  popupCancelY,  popupCancelX +POPUP_BTN_W, popupCancelY +POPUP_BTN_H,
                hoverX ? 0xFF7A1A1A : 0xFF521010);
        g.drawCenteredString(font, "Cancel",  popupCancelX  + POPUP_BTN_W/2, popupCancelY +3, COL_WHITE);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;

        // Background + border
        g.fill(x, y, x + W, y + H, COL_BG);
        g.fill(x,         y,         x + W, y + 1,      COL_BORDER);
        g.fill(x,         y + H - 1, x + W, y + H,      COL_BORDER);
        g.fill(x,         y,         x + 1, y + H,      COL_BORDER);
        g.fill(x + W - 1, y,         x + W, y + H,      COL_BORDER);

        // Title bar (y=0..19)
        g.fill(x, y, x + W, y + 20, COL_PANEL);
        g.drawCenteredString(font, "MARKET BANK", x + W/2, y + 6, COL_GOLD);

        // Balance (y=25)
        String balStr = "Balance: " + formatEMD(menu.getBalance());
        g.drawString(font, balStr, x + PAD, y + 25, COL_WHITE);

        // Separator
        g.fill(x + PAD, y + 35, x + W - PAD, y + 36, COL_BORDER);

        // "Recent Transactions" header (y=40)
        g.drawString(font, "Recent Transactions", x + PAD, y + 40, COL_GOLD);

        // Transaction rows (y=53+, max 10 rows × 13 px = bottom at y=183)
        List<Transaction> txs = menu.getTransactions();
        // Only the last ten list entries are shown; with 25 transactions, start is 15 and indices
        // 15 to 24 fill rows 0 to 9, while with fewer than ten, start is 0.
        int start = Math.max(0, txs.size() - 10);
        for (int i = start; i < txs.size(); i++) {
            Transaction tx = txs.get(i);
            int row = i - start;
            int ry  = y + 53 + row * 13;
            // Zero counts as a gain and shows "+0 EMD"; negative amounts already carry their own
            // minus sign.
            boolean gain = tx.getAmount() >= 0;
            String amtStr = (gain ? "+" : "") + tx.getAmount() + " EMD";
            int amtColor  = gain ? COL_GREEN : COL_RED;
            // The amount is right-aligned against the right margin, and the description gets
            // whatever width remains to its left.
            int amtX      = x + W - PAD - font.width(amtStr);
            // Truncate description to fit before amount (8px gap)
            int maxDescWidth = amtX - (x + PAD) - 8;
            String desc = tx.getDescription();
            // Characters are dropped one at a time until the text fits, but never below four
            // characters, so a very narrow space can still overflow.
            while (font.width(desc) > maxDescWidth && desc.length() > 4)
                desc = desc.substring(0, desc.length() - 1);
            // Any shortened description has its last two kept characters replaced by "..", so a
            // four-character remnant becomes two characters plus ".."; descriptions that already
            // fit are left untouched.
            if (!desc.equals(tx.getDescription())) desc = desc.substring(0, desc.length() - 2) + "..";
            g.drawString(font, desc, x + PAD, ry, COL_WHITE, false);
            g.drawString(font, amtStr, amtX, ry, amtColor, false);
        }

        // Separator above transfer section
        g.fill(x + PAD, y + TRANSFER_SEP_Y, x + W - PAD, y + TRANSFER_SEP_Y + 1, COL_BORDER);
        g.drawString(font, "Transfer EMD", x + PAD, y + TRANSFER_LABEL_Y, COL_GOLD);

        // Pending items section
        List<ItemStack> pending = menu.getPendingItems();
        // The whole section is hidden when nothing is pending, and the label shows the full count
        // even though only two rows are drawn.
        if (!pending.isEmpty()) {
            g.fill(x + PAD, y + PENDING_SEP_Y, x + W - PAD, y + PENDING_SEP_Y + 1, COL_BORDER);
            g.drawString(font, "Pending Items (" + pending.size() + ")", x + PAD, y + PENDING_LABEL_Y, COL_GOLD);
            for (int i = 0; i < Math.min(pending.size(), 2); i++) {
                ItemStack stack = pending.get(i);
                int ry = y + PENDING_ITEMS_Y + i * 16;
                // The item icon is 16 px, so the text starts 20 px right of it and 4 px lower to
                // sit beside the icon's middle.
                g.renderItem(stack, x + PAD, ry);
                String name = stack.getHoverName().getString() + " x" + stack.getCount();
                g.drawString(font, name, x + PAD + 20, ry + 4, COL_WHITE, false);
            }
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn, since renderBg draws all
     * the text for this screen.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {}

    private String formatEMD(long amount) {
        // E.g. 1,234,567 shows as "1.2M EMD" and 1,500 as "1.5K EMD"; negative values fall through
        // unformatted. String.format uses the default locale, so the decimal mark can differ. From
        // 999,950 the K form would round up to "1000.0K", so the M form starts there.
        if (amount >= 999_950)   return String.format("%.1fM", amount / 1_000_000.0) + " EMD";
        if (amount >= 1_000)     return String.format("%.1fK", amount / 1_000.0) + " EMD";
        return amount + " EMD";
    }
}
