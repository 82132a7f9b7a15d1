/*
 * Ships the whole player-listing list to the client, replacing what an open market menu holds.
 * Each listing is sent as an NBT compound from its save() after a leading count and restored
 * through PlayerListing.load.
 */
package com.telretro.network.packet;

import com.telretro.data.PlayerListing;
import com.telretro.menu.MarketMenu;
import com.telretro.network.ModNetwork;
import com.telretro.screen.MarketScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: sends the full P2P listing list to the open MarketMenu.
 */
public record SyncListingsPacket(List<PlayerListing> listings) implements CustomPacketPayload {

    public static final Type<SyncListingsPacket> TYPE = new Type<>(ModNetwork.id("sync_listings"));

    public static final StreamCodec<FriendlyByteBuf, SyncListingsPacket> STREAM_CODEC =
            StreamCodec.of(SyncListingsPacket::encode, SyncListingsPacket::decode);

    private static void encode(FriendlyByteBuf buf, SyncListingsPacket pkt) {
        buf.writeInt(pkt.listings.size());
        for (PlayerListing l : pkt.listings) buf.writeNbt(l.save());
    }

    private static SyncListingsPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // Capacity comes from the sent count, but the list only holds the entries that decode
        // successfully.
        List<PlayerListing> listings = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            CompoundTag tag = buf.readNbt();
            if (tag != null) {
                // A listing whose tag is null, or whose load throws, is dropped silently, so one
                // bad entry does not fail the whole packet.
                try { listings.add(PlayerListing.load(tag)); } catch (Exception ignored) {}
            }
        }
        return new SyncListingsPacket(listings);
    }

    public static void handle(SyncListingsPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof AbstractContainerScreen<?> cs
                    && cs.getMenu() instanceof MarketMenu mm) {
                // The listings reach the menu before rebuildRows, which runs only for a
                // MarketScreen, so the rebuilt rows show the new set.
                mm.setListings(pkt.listings);
                if (screen instanceof MarketScreen ms) ms.rebuildRows();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
