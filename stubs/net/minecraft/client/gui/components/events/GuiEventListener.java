// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): something in a screen that takes mouse and key input; not part of the mod.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);
}
