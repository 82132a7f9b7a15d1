/*
 * Carries a loan request from client to server, where it is checked, the collateral is taken out
 * of the player's inventory and everything is handed to LoanData.submitApplication. The codec
 * writes principal, rate name, term, then a count followed by id/quantity pairs, and decode reads
 * them back in that same order. Collateral is removed one item id at a time; whenever a later step
 * rejects the request, each stack already taken is put back with inventory add before returning. A
 * successful submission replies with an estimated review time and resyncs the player's loans.
 */
package com.telretro.network.packet;

import com.telretro.data.LoanApplication;
import com.telretro.data.LoanData;
import com.telretro.market.MarketRegistry;
import com.telretro.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: player submits a loan application.
 * collateralItemIds and collateralQtys must be the same length.
 */
public record SubmitLoanPacket(
        long principal,
        String rateType,
        int termDays,
        List<String> collateralItemIds,
        List<Integer> collateralQtys
) implements CustomPacketPayload {

    public static final Type<SubmitLoanPacket> TYPE = new Type<>(ModNetwork.id("submit_loan"));

    public static final StreamCodec<FriendlyByteBuf, SubmitLoanPacket> STREAM_CODEC =
            StreamCodec.of(SubmitLoanPacket::encode, SubmitLoanPacket::decode);

    private static void encode(FriendlyByteBuf buf, SubmitLoanPacket pkt) {
        buf.writeLong(pkt.principal);
        buf.writeUtf(pkt.rateType);
        buf.writeInt(pkt.termDays);
        // The stream holds a single count and then interleaved pairs, each id directly followed by
        // its quantity; decode depends on exactly this layout.
        buf.writeInt(pkt.collateralItemIds.size());
        for (int i = 0; i < pkt.collateralItemIds.size(); i++) {
            buf.writeUtf(pkt.collateralItemIds.get(i));
            buf.writeInt(pkt.collateralQtys.get(i));
        }
    }

    private static SubmitLoanPacket decode(FriendlyByteBuf buf) {
        long principal = buf.readLong();
        String rateType = buf.readUtf();
        int termDays = buf.readInt();
        int collSize = buf.readInt();
        List<String> ids = new ArrayList<>();
        List<Integer> qtys = new ArrayList<>();
        // Both lists are filled in the same iteration, so the decoded lists always have equal
        // length.
        for (int i = 0; i < collSize; i++) {
            ids.add(buf.readUtf());
            qtys.add(buf.readInt());
        }
        return new SubmitLoanPacket(principal, rateType, termDays, ids, qtys);
    }

    public static void handle(SubmitLoanPacket pkt, IPayloadContext ctx) {
        // The inventory and loan data are touched inside enqueueWork, which runs the lambda on the
        // main game thread, not the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            // Principal must be at least 100; 99 is refused here before any collateral is touched.
            if (pkt.principal < 100) {
                player.sendSystemMessage(Component.literal("§c[Treasury] Minimum loan amount is $100."));
                return;
            }
            // Terms of 3 to 14 days inclusive are accepted, so 3 and 14 pass while 2 or 15 are
            // rejected.
            if (pkt.termDays < 3 || pkt.termDays > 14) {
                player.sendSystemMessage(Component.literal("§c[Treasury] Invalid term."));
                return;
            }

            LoanApplication.RateType rateType;
            // An unknown or null rate name makes valueOf throw, and the catch falls back to FIXED
            // instead of rejecting the request.
            try { rateType = LoanApplication.RateType.valueOf(pkt.rateType); }
            catch (Exception e) { rateType = LoanApplication.RateType.FIXED; }

            // Remove collateral items from player inventory
            List<ItemStack> collateral = new ArrayList<>();
            for (int i = 0; i < pkt.collateralItemIds.size(); i++) {
                String itemId = pkt.collateralItemIds.get(i);
                int qty = pkt.collateralQtys.get(i);
                // Zero or negative quantities neither remove items nor add an entry to collateral.
                if (qty <= 0) continue;

                // Validate item is market-registered
                if (MarketRegistry.getById(itemId).isEmpty()) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Treasury] Collateral item " + itemId + " is not market-registered."));
                    // Return already-removed items to inventory
                    for (ItemStack s : collateral) player.getInventory().add(s);
                    return;
                }

                Item registryItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                if (registryItem == null) continue;

                // Count available. Only plain stacks match: collateral is stored and returned as a
                // plain stack, so enchanted, named or damaged ones would lose their data.
                ItemStack plain = new ItemStack(registryItem);
                // The full count is summed before anything is removed, so removal only starts when
                // enough exists; stacks of 40 and 30 give 70, enough for 64 but not for 80.
                int available = 0;
                for (int j = 0; j < player.getInventory().getContainerSize(); j++) {
                    ItemStack slot = player.getInventory().getItem(j);
                    if (ItemStack.isSameItemSameComponents(slot, plain)) available += slot.getCount();
                }
                if (available < qty) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Treasury] Not enough " + itemId + " for collateral."));
                    for (ItemStack s : collateral) player.getInventory().add(s);
                    return;
                }

                // Remove items
                int toRemove = qty;
                // Slots are drained in index order until toRemove reaches zero; with 40 and 30 and
                // a quantity of 64, it takes 40, then 24, leaving 6.
                for (int j = 0; j < player.getInventory().getContainerSize() && toRemove > 0; j++) {
                    ItemStack slot = player.getInventory().getItem(j);
                    if (ItemStack.isSameItemSameComponents(slot, plain)) {
                        int take = Math.min(toRemove, slot.getCount());
                        slot.shrink(take);
                        toRemove -= take;
                    }
                }
                collateral.add(new ItemStack(registryItem, qty));
            }

            long currentTick = player.server.overworld().getGameTime();
            LoanData data = LoanData.get(player.server);
            LoanData.LoanResult result = data.submitApplication(
                    player.server, player.getUUID(), player.getGameProfile().getName(),
                    pkt.principal, rateType, pkt.termDays, collateral, currentTick);

            // On rejection every collateral stack goes back to the player and LoanData's error
            // text is shown unchanged.
            if (!result.success()) {
                // Return collateral
                for (ItemStack s : collateral) player.getInventory().add(s);
                player.sendSystemMessage(Component.literal(result.errorMessage()));
                return;
            }

            LoanApplication loan = result.loan();
            long delayTicks = LoanData.approvalDelay(loan.getRiskScore());
            // Ticks become whole minutes at 20 ticks per second with truncating division; 36000
            // ticks gives 30, and anything under 1200 shows as 0.
            long delayMins  = delayTicks / 20 / 60;
            player.sendSystemMessage(Component.literal(
                    "§e[Treasury] Loan application submitted for $" + pkt.principal +
                    ". Under review — decision in ~" + delayMins + " min."));
            LoanData.syncToPlayer(player.server, player);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
