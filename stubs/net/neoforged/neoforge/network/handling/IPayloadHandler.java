// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): handles a received payload; not part of the mod.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
