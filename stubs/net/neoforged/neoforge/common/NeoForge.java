// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): holder of the game event bus (the real net.neoforged:bus); not part of the mod.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: server lifecycle, ticks, players and commands. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
