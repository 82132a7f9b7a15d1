// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a chat text: literal or translatable, with a style and appended siblings; not part of the mod.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return MutableComponent.literalOf(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatableOf(key);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without the siblings. */
    String getContentsString();

    /** The plain text: own text then every sibling's, formatting codes kept verbatim. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    /** A new component with the same contents and style but no siblings. */
    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent copy = plainCopy();
        for (Component sibling : getSiblings()) {
            copy.append(sibling);
        }
        return copy;
    }
}
