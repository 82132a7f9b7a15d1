// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the client's own player (connection, sounds, chat, closing menus); not part of the mod.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    /** Host-internal: built by host.Client.connect with the server player's profile, sharing its inventory (the game keeps two copies in sync). */
    public LocalPlayer(ClientLevel level, GameProfile profile, Inventory sharedInventory, ClientPacketListener connection) {
        super(level, profile, sharedInventory);
        this.connection = connection;
    }

    /** No sound engine: what is played is printed. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Out.line("[sound] " + sound.getLocation() + " volume " + volume + " pitch " + pitch);
    }

    /** Shown in the local chat as "[name] text". */
    @Override
    public void sendSystemMessage(Component message) {
        Out.line("[" + getGameProfile().getName() + "] " + message.getString());
    }

    /** Host-internal: tells the server the menu closed, then closes it here. */
    public void closeContainer() {
        connection.sendContainerClose();
        clientSideCloseContainer();
    }

    /** Host-internal: closes the menu on this side only (the screen's removed() closes the client menu). */
    public void clientSideCloseContainer() {
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
