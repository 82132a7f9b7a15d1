// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the client singleton (screen, player, level, toasts); not part of the mod.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /** The GUI size every screen is initialised at. */
    private static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;

    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    private final ToastComponent toasts = new ToastComponent();

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    /** There is one thread here, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Removes the current screen, then opens and initialises the new one (null closes). */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null) old.removed();
        if (newScreen != null) newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
