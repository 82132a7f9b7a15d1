// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the context a payload handler runs in; not part of the mod.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the main thread of the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The sending player on the server; the local player on the client. */
    Player player();
}
