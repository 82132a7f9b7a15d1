// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a player on the server (chat messages, open menus); not part of the mod.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import host.Client;
import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** Chat/system messages are printed as "[name] text". */
    @Override
    public void sendSystemMessage(Component message) {
        Out.line("[" + getGameProfile().getName() + "] " + message.getString());
    }

    /**
     * NeoForge's IPlayerExtension.openMenu(MenuProvider, BlockPos): builds the server menu and, for the local
     * player, opens the client menu with a buffer holding the position.
     */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        if (containerMenu != null) {
            closeContainer();
        }
        int id = nextContainerId();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (Client.isLocal(this)) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            buf.writeBlockPos(pos);
            Client.openMenu(this, menu.getType(), id, buf, provider.getDisplayName());
        }
        return OptionalInt.of(id);
    }

    /** Host-internal: the server closes the open menu and tells the client. */
    public void closeContainer() {
        if (containerMenu == null) {
            return;
        }
        doCloseContainer();
        if (Client.isLocal(this)) {
            Client.menuClosedByServer(this);
        }
    }

    /** Host-internal: the menu closes because the client asked (no message back to the client). */
    public void doCloseContainer() {
        if (containerMenu == null) {
            return;
        }
        containerMenu.removed(this);
        containerMenu = null;
    }

    /** Window ids run 1..100 and wrap, as in the game. */
    private int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
