/*
 * Pushes a player's balance and loan terms from server to client so the Treasury menu can show
 * them. The record holds five fields that are written and read as fixed-width primitives in
 * declaration order. On the client main thread, the handler copies each field into the open
 * TreasuryMenu through its setters. If no such menu is open, it does nothing. No screen refresh is
 * called here, so the display depends on the screen reading the menu again.
 */
package com.telretro.network.packet;

import com.telretro.menu.TreasuryMenu;
import com.telretro.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncTreasuryDataPacket(
        long balance,
        double econRate,
        long maxNoCollateral,
        long maxWithCollateral,
        boolean variableAvailable
) implements CustomPacketPayload {

    public static final Type<SyncTreasuryDataPacket> TYPE =
            new Type<>(ModNetwork.id("sync_treasury_data"));

    public static final StreamCodec<FriendlyByteBuf, SyncTreasuryDataPacket> STREAM_CODEC =
            StreamCodec.of(SyncTreasuryDataPacket::encode, SyncTreasuryDataPacket::decode);

    /**
     * There is no length or tag, so decode must read the same five primitives in exactly this
     * order.
     */
    private static void encode(FriendlyByteBuf buf, SyncTreasuryDataPacket pkt) {
        buf.writeLong(pkt.balance);
        buf.writeDouble(pkt.econRate);
        buf.writeLong(pkt.maxNoCollateral);
        buf.writeLong(pkt.maxWithCollateral);
        buf.writeBoolean(pkt.variableAvailable);
    }

    /**
     * Arguments are evaluated left to right, which matches the write order long, double, long,
     * long, boolean.
     */
    private static SyncTreasuryDataPacket decode(FriendlyByteBuf buf) {
        return new SyncTreasuryDataPacket(
                buf.readLong(), buf.readDouble(),
                buf.readLong(), buf.readLong(), buf.readBoolean());
    }

    public static void handle(SyncTreasuryDataPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            // If the menu closed before the packet arrived, the values are discarded and not
            // cached elsewhere.
            if (!(screen instanceof AbstractContainerScreen<?> cs)) return;
            AbstractContainerMenu menu = cs.getMenu();
            if (!(menu instanceof TreasuryMenu tm)) return;
            // Each setter only stores a value on the menu, so the order of these five calls does
            // not affect the result.
            tm.setPlayerBalance(pkt.balance);
            tm.setCurrentEconRate(pkt.econRate);
            tm.setMaxLoanNoCollateral(pkt.maxNoCollateral);
            tm.setMaxLoanWithCollateral(pkt.maxWithCollateral);
            tm.setVariableAvailable(pkt.variableAvailable);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
