// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the packet buffer that play packets and menu data use; not part of the mod.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
