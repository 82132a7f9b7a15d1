// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a player as seen by the client; not part of the mod.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** Host-internal: the client player shares the server player's inventory (the game keeps two copies in sync). */
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile, Inventory sharedInventory) {
        super(level, profile, sharedInventory);
    }
}
