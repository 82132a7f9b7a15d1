// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the server's list of online players; not part of the mod.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players, in join order. */
    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Null when no online player has this id. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Null when no online player has this name (the game compares names ignoring case). */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** Host-internal: a player joins. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** Host-internal: a player leaves. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
