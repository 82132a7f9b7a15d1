/*
 * Compares the server's reported mod version with the client's own and warns the player in chat
 * when they differ. The payload is a single UTF string. The handler runs on the client main thread
 * and reads the local version from the mod list under the id "telretro". Any lookup failure
 * becomes "unknown", which then also differs from a real server version and so triggers the
 * warning.
 */
package com.telretro.network.packet;

import com.telretro.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent server → client to check that both sides run the same mod version.
 * If the versions differ, the client receives a chat warning.
 */
public record SyncVersionPacket(String serverVersion) implements CustomPacketPayload {

    public static final Type<SyncVersionPacket> TYPE =
            new Type<>(ModNetwork.id("sync_version"));

    public static final StreamCodec<FriendlyByteBuf, SyncVersionPacket> STREAM_CODEC =
            StreamCodec.of(SyncVersionPacket::encode, SyncVersionPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncVersionPacket pkt) {
        buf.writeUtf(pkt.serverVersion);
    }

    private static SyncVersionPacket decode(FriendlyByteBuf buf) {
        return new SyncVersionPacket(buf.readUtf());
    }

    public static void handle(SyncVersionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            String clientVersion = getClientVersion();
            // The comparison is exact and case-sensitive, so any difference in the version strings
            // triggers the warning.
            if (!clientVersion.equals(pkt.serverVersion)) {
                Minecraft mc = Minecraft.getInstance();
                // Without a player entity, the mismatch is noted nowhere and the message is lost.
                if (mc.player != null) {
                    mc.player.sendSystemMessage(
                            Component.literal("§c[TelreTro] Version mismatch! Server is running §f"
                                    + pkt.serverVersion + "§c, you have §f" + clientVersion
                                    + "§c. Please download the correct version from Modrinth to avoid issues."));
                }
            }
        });
    }

    /**
     * A missing container yields "unknown" through orElse, and any exception thrown during the
     * lookup gives the same string.
     */
    private static String getClientVersion() {
        try {
            return ModList.get()
                    .getModContainerById("telretro")
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("unknown");
        } catch (Exception e) {
            return "unknown";
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
