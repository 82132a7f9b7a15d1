// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the server's overworld with its saved-data storage; not part of the mod.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataDir) {
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Host-internal. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Host-internal. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
