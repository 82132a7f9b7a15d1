// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): Brigadier's single completion; not part of the mod.
package com.mojang.brigadier.suggestion;

/** A completion for the argument being typed (the stand-in keeps only its text). */
public record Suggestion(String text) {
    public String getText() { return text; }
}
