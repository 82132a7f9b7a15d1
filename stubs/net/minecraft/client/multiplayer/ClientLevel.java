// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the client's copy of the world, read from the server level it mirrors (the game syncs it); not part of the mod.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level mirror;

    public ClientLevel(Level mirror) {
        this.mirror = mirror;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        return mirror.getGameTime();
    }
}
