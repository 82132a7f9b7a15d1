// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): records what a screen draws (text, fills, items); not part of the mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** What was drawn, at absolute GUI positions (colours are not kept). */
    public record Text(String text, int x, int y) {}
    public record Fill(int x1, int y1, int x2, int y2) {}
    public record Item(ItemStack stack, int x, int y) {}

    private final List<Object> drawn = new ArrayList<>();
    private int offsetX, offsetY;

    /** Host-internal: what was drawn so far, in order. */
    public List<Object> drawn() {
        return drawn;
    }

    /** Host-internal: moves the origin, as pose().translate does in the game. */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Fill(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return x;
        drawn.add(new Text(text, x + offsetX, y + offsetY));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** An empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        drawn.add(new Item(stack.copy(), x + offsetX, y + offsetY));
    }

    /** The count overlay; the recorded item already carries its count, so nothing more is recorded. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
