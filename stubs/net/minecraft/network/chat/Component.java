// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a chat text: literal or translatable, with a style and appended siblings; not part of the mod.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    /** The plain text: own text then every sibling's, formatting codes kept verbatim. */
    String getString();
}
