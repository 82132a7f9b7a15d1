// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the loaded mods, read from the classpath's META-INF/neoforge.mods.toml; not part of the mod.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Builds the mod list once, on first use, from the first META-INF/neoforge.mods.toml on the
 * classpath. Unlike NeoForge, whose loader lists every loaded mod including minecraft and
 * neoforge, getModContainerById here finds only mods declared in that one file.
 */
public class ModList {
    private static ModList instance;

    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = List.copyOf(mods);
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList(readModsToml());
        }
        return instance;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    private record ModInfo(String modId, ArtifactVersion version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }
    }

    /** Each [[mods]] entry with a modId; the version defaults to 0.0NONE, as in the loader. No file: no mods. */
    private static List<ModContainer> readModsToml() {
        List<ModContainer> result = new ArrayList<>();
        InputStream in = ModList.class.getResourceAsStream("/META-INF/neoforge.mods.toml");
        if (in == null) {
            return result;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Config toml = new TomlParser().parse(reader);
            List<? extends UnmodifiableConfig> entries = toml.getOrElse("mods", List.of());
            for (UnmodifiableConfig entry : entries) {
                String modId = entry.get("modId");
                if (modId == null) {
                    throw new IllegalStateException("neoforge.mods.toml: a [[mods]] entry has no modId");
                }
                String version = String.valueOf(entry.getOrElse("version", "0.0NONE"));
                result.add(new ModContainer(new ModInfo(modId, new DefaultArtifactVersion(version))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }
}
