// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the GUI font, 6 px per character; not part of the mod.
package net.minecraft.client.gui;

public class Font {
    /** 6 px per character; a formatting code (§ and the character after it) takes no space. */
    public int width(String text) {
        if (text == null) return 0;
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') { i++; continue; }
            chars++;
        }
        return chars * 6;
    }
}
