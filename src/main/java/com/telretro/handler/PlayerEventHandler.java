/*
 * Ties player login, logout and server shutdown to ServerRequestManager, and on login also sends
 * the client the telretro version the server runs. The handlers are instance methods, so an
 * instance of this class must be registered on the event bus for them to fire.
 */
package com.telretro.handler;

import com.telretro.network.packet.SyncVersionPacket;
import com.telretro.request.ServerRequestManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerEventHandler {

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not ServerPlayer are ignored, and a player with no server reference
        // returns before any manager lookup.
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.server == null) {
                return;
            }

            // The request manager for this player's server learns of the join before the version
            // packet goes out.
            ServerRequestManager.get(sp.server).onPlayerJoin(sp);

            // Sends the server's telretro version to the client, or "unknown" if the mod
            // container cannot be found.
            String serverVersion = ModList.get()
                    .getModContainerById("telretro")
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("unknown");
            PacketDistributor.sendToPlayer(sp, new SyncVersionPacket(serverVersion));
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.server == null) {
                return;
            }

            // Gives the request manager for this player's server the departing player.
            ServerRequestManager.get(sp.server).onPlayerLeave(sp);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Uses the static invalidate, which takes no server argument, while the server is still
        // stopping.
        ServerRequestManager.invalidate();
    }
}
