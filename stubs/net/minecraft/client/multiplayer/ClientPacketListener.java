// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the client's connection to the (integrated) server; not part of the mod.
package net.minecraft.client.multiplayer;

import host.Client;
import host.Host;

public class ClientPacketListener {
    /** Runs the command on the server as the local player, like a typed chat command (no leading slash). */
    public void sendCommand(String command) {
        Host.current().runCommand(Client.localServerPlayer(), command);
    }

    /** Host-internal: the container-close message; the server closes its menu without answering. */
    public void sendContainerClose() {
        if (Client.localServerPlayer() != null) Client.localServerPlayer().doCloseContainer();
    }
}
