// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): registers payload types with their codec and handler, per direction; not part of the mod.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Host-internal: which side a payload is handled on. */
    public enum Direction {
        TO_CLIENT,
        TO_SERVER
    }

    /** Host-internal: one registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, Direction direction,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

    /** The network version is not checked: the host's server and client are always the same build. */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, Direction.TO_CLIENT, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, Direction.TO_SERVER, codec, handler));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        synchronized (REGISTERED) {
            if (REGISTERED.containsKey(id)) {
                throw new IllegalStateException("Payload " + id + " is already registered");
            }
            REGISTERED.put(id, registration);
        }
        return this;
    }

    /** Host-internal: the registration of a payload type, or null when it has none. */
    public static Registration<?> lookup(ResourceLocation id) {
        synchronized (REGISTERED) {
            return REGISTERED.get(id);
        }
    }
}
