// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a one-line text field (value, max length, responder, typing at the end); not part of the mod.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    /** The hint is drawn only while the field is empty; drawing is not rebuilt, so it is not kept. */
    public void setHint(Component hint) {
    }

    /** Called with the new text on every change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        // The game's allowed chat characters: printable, not DEL, not the § sign.
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            if (value.length() < maxLength) {
                value = value + codePoint;
                onValueChange();
            }
        }
        return true;
    }

    /** Backspace deletes the last character; other keys are not taken. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
                onValueChange();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return button == 0 && clicked(mouseX, mouseY);
    }
}
