// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the physical side; not part of the mod.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
