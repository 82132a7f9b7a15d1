// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): builds a container menu for a player; not part of the mod.
package net.minecraft.world;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface MenuConstructor {
    /** May return null, in which case no menu opens. */
    AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player);
}
