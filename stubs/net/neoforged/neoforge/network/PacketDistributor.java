// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): sends payloads between the server and the local client by encoding and decoding them, no network; not part of the mod.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Direction;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

import host.Client;
import host.Host;

public final class PacketDistributor {
    /** Host-internal: a payload sent to a player without a client here (decoded copy). */
    public record Sent(ServerPlayer player, CustomPacketPayload payload) {
    }

    private static final List<Sent> SENT_TO_OTHERS = new ArrayList<>();

    private PacketDistributor() {
    }

    /** From the local client to the server: the handler's player() is the local player's server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Client.localServerPlayer();
        if (sender == null) {
            throw new IllegalStateException("No client is connected to send " + payload.type().id());
        }
        deliver(Direction.TO_SERVER, sender, payload);
        for (CustomPacketPayload p : payloads) {
            deliver(Direction.TO_SERVER, sender, p);
        }
    }

    /** To one player: handled by the local client, or recorded for any other player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) {
            toPlayer(player, p);
        }
    }

    /** To every player online. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(Host.current().server().getPlayerList().getPlayers())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    /** Host-internal: what was sent to players other than the local one, oldest first. */
    public static List<Sent> sentToOthers() {
        return Collections.unmodifiableList(SENT_TO_OTHERS);
    }

    private static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (Client.isLocal(player)) {
            deliver(Direction.TO_CLIENT, Minecraft.getInstance().player, payload);
        } else {
            SENT_TO_OTHERS.add(new Sent(player, transfer(Direction.TO_CLIENT, payload).payload()));
        }
    }

    private static void deliver(Direction direction, Player receiverContextPlayer, CustomPacketPayload payload) {
        transfer(direction, payload).handle(receiverContextPlayer);
    }

    /** Encodes the payload with its registered codec and decodes the copy that arrives on the other side. */
    private static Arrival<?> transfer(Direction direction, CustomPacketPayload payload) {
        Registration<?> registration = PayloadRegistrar.lookup(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        if (registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + direction);
        }
        return arrive(registration, payload);
    }

    private static <T extends CustomPacketPayload> Arrival<T> arrive(Registration<T> registration, CustomPacketPayload payload) {
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, typed);
        T copy = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        return new Arrival<>(registration, copy);
    }

    private record Arrival<T extends CustomPacketPayload>(Registration<T> registration, T payload) {
        void handle(Player player) {
            registration.handler().handle(payload, new Context(player));
        }
    }

    /** Work runs at once: the host has one thread for the server and the client. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
