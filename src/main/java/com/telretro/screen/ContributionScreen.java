/*
 * Client GUI for a contribution block: a 176×196 panel that holds the menu's slots plus a
 * Contribute button. Clicking the button reads slot 0 and, if that slot is not empty, sends
 * SubmitContributionPacket with the menu's block position, the item type and the count. The packet
 * carries only the item type and count, not the stack itself, and the client does not change the
 * slot. renderBg paints only plain rectangles, and renderLabels adds the text.
 */
package com.telretro.screen;

import com.telretro.menu.ContributionMenu;
import com.telretro.network.packet.SubmitContributionPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ContributionScreen extends AbstractContainerScreen<ContributionMenu> {
    private static final int W = 176, H = 196;

    public ContributionScreen(ContributionMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth  = W;
        this.imageHeight = H;
    }

    @Override protected void init() {
        super.init();
        // The 80 px button at x 48 is centred in the 176 px panel (48 + 40 = 88); §a is the
        // Minecraft formatting code for green text.
        addRenderableWidget(Button.builder(Component.literal("§aContribute"), btn -> {
            ItemStack stack = menu.getSlot(0).getItem();
            if (!stack.isEmpty()) {
                PacketDistributor.sendToServer(new SubmitContributionPacket(
                        menu.getPos(),
                        stack.getItem(),
                        stack.getCount()
                ));
            }
        }).pos(leftPos + 48, topPos + 68).size(80, 20).build());
    }

    @Override protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x+W, y+H, 0xFF1A1A2E);
        g.fill(x+1, y+1, x+W-1, y+H-1, 0xFF16213E);
        g.fill(x, y, x+W, y+22, 0xFF0F3460);
        // Two nested fills frame a 16 px square at (80, 44), the size of one item slot.
        g.fill(x+79, y+43, x+97, y+61, 0xFF2A2A4A);
        g.fill(x+80, y+44, x+96, y+60, 0xFF3A3A5A);
        // The darker inset from y 96 to 6 px above the bottom forms the background of the
        // inventory area.
        g.fill(x+6, y+96, x+170, y+H-6, 0xFF0F1B2D);
        g.fill(x+7, y+97, x+169, y+H-7, 0xFF162030);
    }

    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Label coordinates are relative to the panel origin, unlike renderBg, and the § codes set
        // the colour and bold style inside the text itself.
        g.drawString(font, "§e§lContribution Block", 8, 7, 0xFFFFFF, false);
        g.drawString(font, "§7Place item and click Contribute", 12, 28, 0xAAAAAA, false);
        g.drawString(font, "§7Inventory", 8, 88, 0xAAAAAA, false);
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and renderBg once.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }
}
