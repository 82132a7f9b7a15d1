// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a component that can be styled and appended to; not part of the mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String translationKey;
    private final List<Component> siblings = new ArrayList<>();

    /** Either a literal text or a translation key. */
    MutableComponent(@Nullable String text, @Nullable String translationKey) {
        this.text = text;
        this.translationKey = text == null ? Objects.requireNonNull(translationKey) : null;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : Language.getInstance().getOrDefault(translationKey));
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    /** The console prints plain text, so no style is kept. */
    public MutableComponent withStyle(Style style) {
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }
}
