// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a level's saved data, one cached instance per name, stored as <dataDir>/<name>.dat; not part of the mod.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The game's data version for 1.21.1, written next to the data as the game does. */
    private static final int DATA_VERSION = 3955;

    private final Path dataDir;
    /** What the game hands to load and save: the server's registries. */
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** The cached instance for the name; else loaded from its file when there is one; else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        T data = load(factory, name);
        if (data == null) {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    private <T extends SavedData> T load(SavedData.Factory<T> factory, String name) {
        Path file = dataDir.resolve(name + ".dat");
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.readFile(file);
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (Exception e) {
            // As in the game, unreadable data is logged and a fresh instance is used.
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    /** Host-internal: writes each dirty instance as {"data": ..., "DataVersion": ...} and clears its dirty flag. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            root.putInt("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(dataDir);
                NbtIo.writeFile(root, dataDir.resolve(entry.getKey() + ".dat"));
                data.setDirty(false);
            } catch (Exception e) {
                LOGGER.error("Could not save data {}", entry.getKey(), e);
            }
        }
    }
}
