/*
 * Sends a player's pending item stacks from server to client and stores them in whichever Bank or
 * Market menu is open. The wire format matches the collateral packet: an int count, then one NBT
 * compound per stack made with ItemStack.CODEC under the buffer's registry access. decode reads
 * them back in the same order. The handler runs on the client main thread, looks at the current
 * container screen's menu and picks a branch by menu type. Only the Bank branch also rebuilds
 * on-screen controls.
 */
package com.telretro.network.packet;

import com.telretro.menu.BankMenu;
import com.telretro.menu.MarketMenu;
import com.telretro.screen.BankScreen;
import com.telretro.network.ModNetwork;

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
 * Server → Client: the list of pending items that are waiting to be collected.
 *
 * Items are serialised as NBT compounds so enchantments, custom names, and all
 * other component data survive the network round-trip.
 */
public record SyncPendingItemsPacket(List<ItemStack> items) implements CustomPacketPayload {

    public static final Type<SyncPendingItemsPacket> TYPE =
            new Type<>(ModNetwork.id("sync_pending_items"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPendingItemsPacket> STREAM_CODEC =
            StreamCodec.of(SyncPendingItemsPacket::encode, SyncPendingItemsPacket::decode);

    private static void encode(RegistryFriendlyByteBuf buf, SyncPendingItemsPacket pkt) {
        // decode reads exactly this count, so it must be written before any compound.
        buf.writeInt(pkt.items.size());
        for (ItemStack stack : pkt.items) {
            // On an encoding error, the message is swallowed and an empty compound takes the
            // stack's place.
            CompoundTag tag = (CompoundTag) ItemStack.CODEC
                    .encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), stack)
                    .resultOrPartial(e -> {})
                    .orElse(new CompoundTag());
            buf.writeNbt(tag);
        }
    }

    private static SyncPendingItemsPacket decode(RegistryFriendlyByteBuf buf) {
        int size = buf.readInt();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Null compounds are dropped, which shortens the list, while unparsable ones become
            // ItemStack.EMPTY, so the indexes of the later entries stay aligned.
            CompoundTag tag = buf.readNbt();
            if (tag != null) {
                items.add(ItemStack.CODEC.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
                        .resultOrPartial(e -> {})
                        .orElse(ItemStack.EMPTY));
            }
        }
        return new SyncPendingItemsPacket(items);
    }

    public static void handle(SyncPendingItemsPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            // When no container screen is open, for example because the player closed the menu in
            // transit, the update is discarded.
            if (!(screen instanceof AbstractContainerScreen<?> cs)) return;
            AbstractContainerMenu menu = cs.getMenu();

            // Both BankMenu and MarketMenu take the same list. The Bank screen then rebuilds its
            // Take buttons, as the collateral packet refreshes the Treasury screen.
            if (menu instanceof BankMenu bm) {
                bm.setPendingItems(pkt.items);
                // The Take buttons are built from the menu's list, so they are rebuilt only after
                // setPendingItems has stored the new one.
                if (screen instanceof BankScreen bs) bs.rebuildPendingButtons();
            } else if (menu instanceof MarketMenu mm) {
                // The Market menu gets the list with no screen call, so any change shows only when
                // that screen next reads the menu.
                mm.setPendingItems(pkt.items);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
