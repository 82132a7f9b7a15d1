// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): NeoForge's player extension (marker; openMenu(MenuProvider, BlockPos) lives on ServerPlayer here); not part of the mod.
package net.neoforged.neoforge.common.extensions;

public interface IPlayerExtension {
}
