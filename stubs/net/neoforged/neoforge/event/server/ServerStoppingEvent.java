// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): fired on the game bus when the server is stopping; not part of the mod.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
