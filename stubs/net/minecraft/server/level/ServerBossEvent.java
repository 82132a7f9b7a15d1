// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a boss bar shown to a set of players, printed as "[bossbar] ..."; not part of the mod.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        // The color and overlay are dropped, while the game keeps them and sends them to each
        // player.
        super(name);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            show(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            Out.line("[bossbar] " + player.getGameProfile().getName() + ": removed");
        }
    }

    @Override
    public void setName(Component name) {
        super.setName(name);
        for (ServerPlayer player : players) {
            show(player);
        }
    }

    private void show(ServerPlayer player) {
        int pct = Math.round(getProgress() * 100);
        Out.line("[bossbar] " + player.getGameProfile().getName() + ": " + getName().getString() + " (" + pct + "%)");
    }
}
