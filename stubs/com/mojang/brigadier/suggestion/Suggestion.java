// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): Brigadier's single completion; not part of the mod.
package com.mojang.brigadier.suggestion;

/** Replace the input range [start, end) with text. */
public record Suggestion(int start, int end, String text) {
    public String getText() { return text; }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }
}
