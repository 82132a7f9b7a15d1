// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the kinds of saved data that data fixers upgrade (the mod passes null); not part of the mod.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
