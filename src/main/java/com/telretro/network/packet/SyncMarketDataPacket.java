/*
 * Carries the full market state from server to client and copies each piece into an open market
 * menu. Seven string-to-double maps, a wealth scale and a set of item ids are written in a fixed
 * sequence, and decode must read them in exactly that sequence because nothing in the stream
 * labels the fields. The shorter constructors let callers omit the later fields, which are then
 * filled with empty collections rather than null, so encode can always call size() on them.
 */
package com.telretro.network.packet;

import com.telretro.menu.MarketMenu;
import com.telretro.network.ModNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: sends all market data needed by the open MarketMenu.
 */
public record SyncMarketDataPacket(
        Map<String, Double> multipliers,
        Map<String, Double> snapshots1d,
        Map<String, Double> snapshots3d,
        Map<String, Double> snapshots7d,
        Map<String, Double> medianMultipliers,
        Map<String, Double> supplyLevels,
        Map<String, Double> demandModifiers,
        double wealthScale,
        Set<String> has7dHistoryItems
) implements CustomPacketPayload {

    public static final Type<SyncMarketDataPacket> TYPE = new Type<>(ModNetwork.id("sync_market_data"));

    public static final StreamCodec<FriendlyByteBuf, SyncMarketDataPacket> STREAM_CODEC =
            StreamCodec.of(SyncMarketDataPacket::encode, SyncMarketDataPacket::decode);

    /** Constructor without demandModifiers or has7dHistoryItems. */
    public SyncMarketDataPacket(Map<String, Double> multipliers,
                                 Map<String, Double> s1d,
                                 Map<String, Double> s3d,
                                 Map<String, Double> s7d,
                                 Map<String, Double> medians,
                                 Map<String, Double> supply,
                                 double wealthScale) {
        // The missing demand map and history set become empty; the client receives them as empty
        // collections, not as absent fields.
        this(multipliers, s1d, s3d, s7d, medians, supply, new HashMap<>(), wealthScale, new HashSet<>());
    }

    /** Constructor without supplyLevels, demandModifiers or has7dHistoryItems. */
    public SyncMarketDataPacket(Map<String, Double> multipliers,
                                 Map<String, Double> s1d,
                                 Map<String, Double> s3d,
                                 Map<String, Double> s7d,
                                 Map<String, Double> medians,
                                 double wealthScale) {
        // Supply levels are empty here as well, and handle passes these empty maps to the menu
        // setters like any others.
        this(multipliers, s1d, s3d, s7d, medians, new HashMap<>(), new HashMap<>(), wealthScale, new HashSet<>());
    }

    /** Constructor without has7dHistoryItems. */
    public SyncMarketDataPacket(Map<String, Double> multipliers,
                                 Map<String, Double> s1d,
                                 Map<String, Double> s3d,
                                 Map<String, Double> s7d,
                                 Map<String, Double> medians,
                                 Map<String, Double> supply,
                                 Map<String, Double> demand,
                                 double wealthScale) {
        this(multipliers, s1d, s3d, s7d, medians, supply, demand, wealthScale, new HashSet<>());
    }

    /**
     * Each map becomes a count followed by key/value pairs; readMap is its exact mirror.
     */
    private static void writeMap(FriendlyByteBuf buf, Map<String, Double> map) {
        buf.writeInt(map.size());
        map.forEach((k, v) -> { buf.writeUtf(k); buf.writeDouble(v); });
    }

    private static Map<String, Double> readMap(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, Double> m = new HashMap<>(size);
        // Entries are added with put, so a key duplicated in the stream keeps its last value.
        for (int i = 0; i < size; i++) m.put(buf.readUtf(), buf.readDouble());
        return m;
    }

    private static void encode(FriendlyByteBuf buf, SyncMarketDataPacket pkt) {
        writeMap(buf, pkt.multipliers);
        writeMap(buf, pkt.snapshots1d);
        writeMap(buf, pkt.snapshots3d);
        writeMap(buf, pkt.snapshots7d);
        writeMap(buf, pkt.medianMultipliers);
        writeMap(buf, pkt.supplyLevels);
        writeMap(buf, pkt.demandModifiers);
        buf.writeDouble(pkt.wealthScale);
        // The set is written last, as a count followed by ids, in whatever order the set iterates.
        buf.writeInt(pkt.has7dHistoryItems.size());
        for (String id : pkt.has7dHistoryItems) buf.writeUtf(id);
    }

    private static SyncMarketDataPacket decode(FriendlyByteBuf buf) {
        Map<String, Double> mults = readMap(buf);
        Map<String, Double> s1d   = readMap(buf);
        Map<String, Double> s3d   = readMap(buf);
        Map<String, Double> s7d   = readMap(buf);
        Map<String, Double> medians = readMap(buf);
        Map<String, Double> supply = readMap(buf);
        Map<String, Double> demand = readMap(buf);
        // wealthScale sits between the demand map and the id set; reading it anywhere else would
        // shift every later value.
        double wealthScale = buf.readDouble();
        int h7dCount = buf.readInt();
        Set<String> has7d = new HashSet<>(h7dCount);
        for (int i = 0; i < h7dCount; i++) has7d.add(buf.readUtf());
        return new SyncMarketDataPacket(mults, s1d, s3d, s7d, medians, supply, demand, wealthScale, has7d);
    }

    public static void handle(SyncMarketDataPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof AbstractContainerScreen<?> cs) {
                // Each of the nine fields goes to its own setter on the menu. Unlike the demand
                // and listing packets, this handler triggers no row rebuild, and with any other
                // screen open the data is dropped.
                if (cs.getMenu() instanceof MarketMenu mm) {
                    mm.setMultipliers(pkt.multipliers);
                    mm.setSnapshots1d(pkt.snapshots1d);
                    mm.setSnapshots3d(pkt.snapshots3d);
                    mm.setSnapshots7d(pkt.snapshots7d);
                    mm.setMedianMultipliers(pkt.medianMultipliers);
                    mm.setSupplyLevels(pkt.supplyLevels);
                    mm.setDemandModifiers(pkt.demandModifiers);
                    mm.setWealthScale(pkt.wealthScale);
                    mm.setHas7dHistoryItems(pkt.has7dHistoryItems);
                }
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
