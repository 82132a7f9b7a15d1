// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the integrated server (one overworld, the player list, saved data); not part of the mod.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(worldDir.resolve("data"));
        this.playerList = new PlayerList();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The host is the game's integrated (single-player) server. */
    public boolean isSingleplayer() {
        return true;
    }

    /** Host-internal: one tick of the world clock (game time and day time both advance by 1). */
    public void tickTime() {
        overworld.setGameTime(overworld.getGameTime() + 1);
        overworld.setDayTime(overworld.getDayTime() + 1);
    }

    /** Host-internal: writes every dirty saved data to the world's data folder. */
    public void saveAll() {
        overworld.getDataStorage().save();
    }

    /** Host-internal: the world folder. */
    public Path getWorldPath() {
        return worldDir;
    }
}
