/*
 * Sends per-item demand modifiers to the client and applies them to an open market menu. The map
 * goes out as a count followed by key/value pairs and comes back as a HashMap sized to that count.
 */
package com.telretro.network.packet;

import com.telretro.menu.MarketMenu;
import com.telretro.network.ModNetwork;
import com.telretro.screen.MarketScreen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncDemandPacket(Map<String, Double> demandModifiers) implements CustomPacketPayload {

    public static final Type<SyncDemandPacket> TYPE = new Type<>(ModNetwork.id("sync_demand"));

    public static final StreamCodec<FriendlyByteBuf, SyncDemandPacket> STREAM_CODEC =
            StreamCodec.of(SyncDemandPacket::encode, SyncDemandPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncDemandPacket pkt) {
        buf.writeInt(pkt.demandModifiers.size());
        // Pairs follow the map's iteration order; decode does not depend on order, only on each
        // key sitting directly before its value.
        pkt.demandModifiers.forEach((k, v) -> { buf.writeUtf(k); buf.writeDouble(v); });
    }

    private static SyncDemandPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, Double> map = new HashMap<>(size);
        // A key repeated in the stream keeps only its last value.
        for (int i = 0; i < size; i++) map.put(buf.readUtf(), buf.readDouble());
        return new SyncDemandPacket(map);
    }

    public static void handle(SyncDemandPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            // The menu gets the new map, and a MarketScreen also rebuilds its rows so the
            // displayed values change at once; any other screen ignores the packet.
            if (screen instanceof AbstractContainerScreen<?> cs && cs.getMenu() instanceof MarketMenu mm) {
                mm.setDemandModifiers(pkt.demandModifiers);
                if (screen instanceof MarketScreen ms) ms.rebuildRows();
            }
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
