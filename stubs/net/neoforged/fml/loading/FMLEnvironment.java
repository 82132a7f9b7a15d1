// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the loader's environment; the host is a single-player client; not part of the mod.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host plays the physical client with its integrated server, as in single player. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
