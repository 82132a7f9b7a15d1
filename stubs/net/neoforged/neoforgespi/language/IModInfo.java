// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): what the loader knows of a mod from its mods.toml; not part of the mod.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();
}
