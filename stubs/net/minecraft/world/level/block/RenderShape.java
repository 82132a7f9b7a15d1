// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): how a block is drawn (nothing is drawn by the stand-in); not part of the mod.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
