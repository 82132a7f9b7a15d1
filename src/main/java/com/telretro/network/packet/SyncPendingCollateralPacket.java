/*
 * Carries a player's pending collateral stacks from server to client and hands them to an open
 * Treasury menu. The encoder writes a count and then one NBT compound per stack, built with
 * ItemStack.CODEC under the buffer's registry access so that component data keeps its registry
 * references. The decoder reads the same count and parses each compound back in order. The handler
 * runs on the client's main thread and acts only when the current screen is a container screen
 * whose menu is a TreasuryMenu, after which a TreasuryScreen is told to redraw.
 */
package com.telretro.network.packet;

import com.telretro.menu.TreasuryMenu;
import com.telretro.network.ModNetwork;
import com.telretro.screen.TreasuryScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: the collateral items waiting to be collected by the player.
 */
public record SyncPendingCollateralPacket(List<ItemStack> items) implements CustomPacketPayload {

    public static final Type<SyncPendingCollateralPacket> TYPE =
            new Type<>(ModNetwork.id("sync_pending_collateral"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPendingCollateralPacket> STREAM_CODEC =
            StreamCodec.of(SyncPendingCollateralPacket::encode, SyncPendingCollateralPacket::decode);

    private static void encode(RegistryFriendlyByteBuf buf, SyncPendingCollateralPacket pkt) {
        // The count prefix tells decode how many compounds follow, so the two methods must keep
        // this exact order.
        buf.writeInt(pkt.items.size());
        for (ItemStack stack : pkt.items) {
            // If encoding fails, the error message is discarded and an empty compound is written,
            // so one bad stack does not abort the whole packet.
            CompoundTag tag = (CompoundTag) ItemStack.CODEC
                    .encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), stack)
                    .resultOrPartial(e -> {})
                    .orElse(new CompoundTag());
            buf.writeNbt(tag);
        }
    }

    private static SyncPendingCollateralPacket decode(RegistryFriendlyByteBuf buf) {
        int size = buf.readInt();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // A null compound is skipped, so the list can be shorter than size, while a compound
            // that fails to parse becomes ItemStack.EMPTY and keeps its position.
            CompoundTag tag = buf.readNbt();
            if (tag != null) {
                items.add(ItemStack.CODEC.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
                        .resultOrPartial(e -> {})
                        .orElse(ItemStack.EMPTY));
            }
        }
        return new SyncPendingCollateralPacket(items);
    }

    public static void handle(SyncPendingCollateralPacket pkt, IPayloadContext ctx) {
        // enqueueWork defers the body to the client main thread, which owns the screen and menu
        // objects read here.
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            // If the menu was closed or replaced before the packet arrived, the list is dropped
            // and is not kept anywhere else.
            if (!(screen instanceof AbstractContainerScreen<?> cs)) return;
            AbstractContainerMenu menu = cs.getMenu();
            if (menu instanceof TreasuryMenu tm) {
                tm.setPendingCollateral(pkt.items);
                // Refresh the Treasury screen immediately
                if (screen instanceof TreasuryScreen ts) ts.refreshView();
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
