// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the packet buffer that play packets and menu data use; not part of the mod.
package net.minecraft.network;

import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    /** The game returns its RegistryAccess, a HolderLookup.Provider. */
    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }
}
