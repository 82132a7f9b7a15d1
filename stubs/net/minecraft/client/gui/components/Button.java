// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a labelled button with a press action and its builder; not part of the mod.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** A left click inside an active, visible button presses it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (active && button == 0 && clicked(mouseX, mouseY)) {
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    /** Enter presses a focused, active, visible button. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Enter (257) presses a button in this stub; in the game, Space and keypad Enter also
        // press a focused, active button.
        if (active && visible && keyCode == 257) {
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y;
        private int width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
