// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): fired on the game bus when the server is starting; not part of the mod.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
