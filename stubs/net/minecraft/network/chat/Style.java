// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a text style (only bold is kept); not part of the mod.
package net.minecraft.network.chat;

import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    /** Null: not set here, inherited from the parent. */
    @Nullable
    private final Boolean bold;

    private Style(@Nullable Boolean bold) {
        this.bold = bold;
    }

    public Style withBold(@Nullable Boolean bold) {
        return Objects.equals(this.bold, bold) ? this : new Style(bold);
    }
}
