/*
 * Tells the client that one of its listings sold, showing a toast and playing a sound. The payload
 * holds the item name, quantity, total price and whether the sale was full. The handler builds
 * colour-coded text from these fields and posts it through SystemToast.addOrUpdate. That call
 * reuses a single toast slot, so quick sales replace the text shown instead of stacking.
 */
package com.telretro.network.packet;

import com.telretro.network.ModNetwork;
import com.telretro.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: fires the green "Listing Sold!" SystemToast popup with a
 * ding sound effect.  Covers both full sales and partial fills.
 */
public record SyncSaleToastPacket(String itemName, int qty, long total, boolean fullSell)
        implements CustomPacketPayload {

    public static final Type<SyncSaleToastPacket> TYPE =
            new Type<>(ModNetwork.id("sync_sale_toast"));

    public static final StreamCodec<FriendlyByteBuf, SyncSaleToastPacket> STREAM_CODEC =
            StreamCodec.of(SyncSaleToastPacket::encode, SyncSaleToastPacket::decode);

    /**
     * Field order here must match the argument order in decode.
     */
    private static void encode(FriendlyByteBuf buf, SyncSaleToastPacket pkt) {
        buf.writeUtf(pkt.itemName);
        buf.writeInt(pkt.qty);
        buf.writeLong(pkt.total);
        buf.writeBoolean(pkt.fullSell);
    }

    private static SyncSaleToastPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads run in the same order as the writes
        // in encode.
        return new SyncSaleToastPacket(buf.readUtf(), buf.readInt(), buf.readLong(), buf.readBoolean());
    }

    public static void handle(SyncSaleToastPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a player, for example while still connecting, there is nothing to play the
            // sound on, so the toast is skipped as well.
            if (mc.player == null) return;

            Component title = Component.literal("§aListing Sold!");
            // For qty 3, itemName "Iron Ingot", total 150 and fullSell false, the body reads "3x
            // Iron Ingot (partial) — $150" once the § colour codes are applied.
            Component body  = pkt.fullSell
                    ? Component.literal("§f" + pkt.qty + "x " + pkt.itemName + " §7— §a$" + pkt.total)
                    : Component.literal("§f" + pkt.qty + "x " + pkt.itemName
                            + " §7(partial) §7— §a$" + pkt.total);

            // addOrUpdate with the fixed PERIODIC_NOTIFICATION id replaces the text of a visible
            // toast with that id instead of adding a new one.
            SystemToast.addOrUpdate(
                    mc.getToasts(),
                    SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    title,
                    body
            );

            // Soft ding at low volume
            mc.player.playSound(ModSounds.SALE_DING.get(), 0.20f, 1.0f);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
