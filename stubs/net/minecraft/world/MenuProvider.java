// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a menu constructor with a title; not part of the mod.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
