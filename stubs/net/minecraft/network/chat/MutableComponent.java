// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a component that can be styled and appended to; not part of the mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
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
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String text, @Nullable String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    static MutableComponent literalOf(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null);
    }

    static MutableComponent translatableOf(String key) {
        return new MutableComponent(null, Objects.requireNonNull(key));
    }

    @Nullable
    public String getTranslationKey() {
        return translationKey;
    }

    @Override
    public String getContentsString() {
        return text != null ? text : Language.getInstance().getOrDefault(translationKey);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Merges style over the current one: what style sets wins. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, translationKey).setStyle(style);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text)
                && Objects.equals(translationKey, other.translationKey)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translationKey, style, siblings);
    }

    @Override
    public String toString() {
        String contents = text != null ? "literal{" + text + "}" : "translation{key='" + translationKey + "'}";
        return siblings.isEmpty() && style.isEmpty() ? contents
                : contents + "[style=" + style + ", siblings=" + siblings + "]";
    }
}
