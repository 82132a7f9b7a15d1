// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the single-player client of the host (local player, menus, screen input verbs); not part of the mod.
package host;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public final class Client {
    /** GLFW key codes of the names :key accepts. */
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259, "e", 69);
    private static final Set<String> VERBS = Set.of(":screen", ":click", ":press", ":type", ":key", ":scroll", ":slot");

    private static ServerPlayer local;

    private Client() {
    }

    /** The player becomes the local client: a LocalPlayer sharing its profile and inventory, in a ClientLevel. */
    public static void connect(ServerPlayer sp) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        ClientLevel level = new ClientLevel(sp.level());
        LocalPlayer player = new LocalPlayer(level, sp.getGameProfile(), sp.getInventory(), new ClientPacketListener());
        player.setPos(sp.getX(), sp.getY(), sp.getZ());
        local = sp;
        mc.level = level;
        mc.player = player;
    }

    public static void disconnect() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        local = null;
    }

    public static boolean isLocal(ServerPlayer sp) {
        return sp != null && sp == local;
    }

    public static ServerPlayer localServerPlayer() {
        return local;
    }

    /** The server opened a menu: build the client menu from the buffer and show its registered screen. */
    public static void openMenu(ServerPlayer sp, MenuType<?> type, int id, RegistryFriendlyByteBuf buf, Component title) {
        if (!isLocal(sp)) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        AbstractContainerMenu menu = type.create(id, player.getInventory(), buf);
        player.containerMenu = menu;
        Screen screen = MenuScreens.create(type, menu, player.getInventory(), title);
        if (screen == null) {
            Out.line("[client] no screen registered for menu " + BuiltInRegistries.MENU.getKey(type));
            return;
        }
        mc.setScreen(screen);
    }

    /** The server closed the menu: close it here without asking the server again. */
    public static void menuClosedByServer(ServerPlayer sp) {
        if (!isLocal(sp)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) player.clientSideCloseContainer();
    }

    /** The client console verbs; false for a verb that is not one of them. */
    public static boolean handle(String line) {
        String verb = line.split("\\s+", 2)[0];
        if (!VERBS.contains(verb)) return false;
        // The text after the verb and one space; :type keeps it exactly (spaces included).
        String rest = line.length() > verb.length() ? line.substring(verb.length() + 1) : "";
        if (!verb.equals(":type")) rest = rest.strip();
        if (Minecraft.getInstance().player == null) {
            Out.line("[client] no local player");
            return true;
        }
        if (verb.equals(":slot")) {
            slot(rest);
            return true;
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            Out.line("[screen] no screen open");
            return true;
        }
        try {
            switch (verb) {
                case ":screen" -> print(screen);
                case ":click" -> {
                    String[] a = rest.split("\\s+");
                    double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                    frame(screen, (int) x, (int) y);
                    screen.mouseClicked(x, y, 0);
                }
                case ":press" -> press(screen, rest);
                case ":type" -> {
                    frame(screen, -1, -1);
                    for (char c : rest.toCharArray()) {
                        // A key typed may close the screen; the rest goes to whatever is open then.
                        Screen now = Minecraft.getInstance().screen;
                        if (now != null) now.charTyped(c, 0);
                    }
                }
                case ":key" -> {
                    Integer code = KEYS.get(rest.toLowerCase());
                    if (code == null) {
                        Out.line("[screen] unknown key " + rest + " (escape, enter, tab, backspace or e)");
                        return true;
                    }
                    frame(screen, -1, -1);
                    screen.keyPressed(code, 0, 0);
                }
                case ":scroll" -> {
                    String[] a = rest.split("\\s+");
                    double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                    frame(screen, (int) x, (int) y);
                    screen.mouseScrolled(x, y, 0, Double.parseDouble(a[2]));
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Out.line("[screen] usage: :click X Y | :scroll X Y AMOUNT");
        }
        return true;
    }

    /** The game draws a frame between inputs; screens hit-test against what they drew last. */
    private static void frame(Screen screen, int mouseX, int mouseY) {
        screen.render(new GuiGraphics(), mouseX, mouseY, 0f);
    }

    private static void print(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0f);
        Out.line("[screen] " + screen.getTitle().getString() + " " + screen.getClass().getSimpleName());
        for (Object drawn : graphics.drawn()) {
            if (drawn instanceof GuiGraphics.Text t) {
                Out.line("[screen] text \"" + t.text() + "\" at " + t.x() + "," + t.y());
            } else if (drawn instanceof GuiGraphics.Item i) {
                Out.line("[screen] item " + BuiltInRegistries.ITEM.getKey(i.stack().getItem()) + " x" + i.stack().getCount()
                        + " at " + i.x() + "," + i.y());
            }
        }
        for (AbstractWidget w : screen.getWidgets()) {
            String bounds = w.getX() + "," + w.getY() + " " + w.getWidth() + "*" + w.getHeight();
            String flags = (w.active ? "" : " inactive") + (w.visible ? "" : " hidden");
            if (w instanceof EditBox box) {
                Out.line("[screen] editbox \"" + box.getMessage().getString() + "\" " + bounds
                        + " value \"" + box.getValue() + "\"" + flags + (box.isFocused() ? " focused" : ""));
            } else {
                Out.line("[screen] button \"" + w.getMessage().getString() + "\" " + bounds + flags);
            }
        }
    }

    /** Clicks the centre of the first visible button whose label contains the text. */
    private static void press(Screen screen, String label) {
        String wanted = stripCodes(label);
        for (AbstractWidget w : List.copyOf(screen.getWidgets())) {
            if (!(w instanceof Button) || !w.visible) continue;
            String text = stripCodes(w.getMessage().getString());
            if (!text.contains(wanted)) continue;
            if (!w.active) {
                Out.line("[screen] button \"" + text + "\" is inactive");
                return;
            }
            int x = w.getX() + w.getWidth() / 2, y = w.getY() + w.getHeight() / 2;
            frame(screen, x, y);
            screen.mouseClicked(x, y, 0);
            return;
        }
        Out.line("[screen] no visible button \"" + wanted + "\"");
    }

    /** A left click on a slot of the open server menu, then the changed slots are sent to the client menu. */
    private static void slot(String arg) {
        ServerPlayer sp = local;
        AbstractContainerMenu server = sp.containerMenu;
        if (server == null) {
            Out.line("[screen] no container open");
            return;
        }
        int index;
        try {
            index = Integer.parseInt(arg);
        } catch (NumberFormatException e) {
            Out.line("[screen] usage: :slot N");
            return;
        }
        if (index < 0 || index >= server.slots.size()) {
            Out.line("[screen] no slot " + index + " (the menu has " + server.slots.size() + ")");
            return;
        }
        server.clickSlot(index, sp);
        AbstractContainerMenu client = Minecraft.getInstance().player.containerMenu;
        if (client == null || client.containerId != server.containerId) return;
        // Slots over the shared inventory hold the same stacks; only the others need a copy.
        for (int i = 0; i < Math.min(server.slots.size(), client.slots.size()); i++) {
            Slot from = server.slots.get(i), to = client.slots.get(i);
            if (from.getItem() != to.getItem()) to.set(from.getItem().copy());
        }
        client.setCarried(server.getCarried().copy());
    }

    private static String stripCodes(String s) {
        return s.replaceAll("\u00a7.", "");
    }
}
