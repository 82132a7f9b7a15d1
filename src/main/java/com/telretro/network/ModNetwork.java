/*
 * Registers the mod's network payloads with NeoForge when the payload registration event fires:
 * ten that the server sends to clients and eleven that clients send to the server. Each
 * registration pairs a packet's type, its stream codec and a lambda that forwards to that packet's
 * static handle method, so decoding and behaviour live in the packet classes. The id helper builds
 * the resource locations that packet types use, keeping their namespace equal to the registrar's.
 */
package com.telretro.network;

import com.telretro.network.packet.BuyItemPacket;
import com.telretro.network.packet.BuyListingPacket;
import com.telretro.network.packet.CreateListingPacket;
import com.telretro.network.packet.DelistPacket;
import com.telretro.network.packet.RepayLoanPacket;
import com.telretro.network.packet.SellItemPacket;
import com.telretro.network.packet.SubmitContributionPacket;
import com.telretro.network.packet.SubmitLoanPacket;
import com.telretro.network.packet.SyncBalancePacket;
import com.telretro.network.packet.SyncDemandPacket;
import com.telretro.network.packet.SyncListingsPacket;
import com.telretro.network.packet.SyncLoansPacket;
import com.telretro.network.packet.SyncMarketDataPacket;
import com.telretro.network.packet.SyncPendingCollateralPacket;
import com.telretro.network.packet.SyncPendingItemsPacket;
import com.telretro.network.packet.SyncSaleToastPacket;
import com.telretro.network.packet.SyncTreasuryDataPacket;
import com.telretro.network.packet.SyncVersionPacket;
import com.telretro.network.packet.TransferMoneyPacket;
import com.telretro.network.packet.WithdrawCollateralPacket;
import com.telretro.network.packet.WithdrawPendingItemPacket;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload this mod sends, all under the "telretro" namespace.
 */
public class ModNetwork {

    /**
     * Must be hooked to the payload registration event; a packet type left out here has no codec
     * or handler on either side.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // One registrar versioned "2" covers every payload, so a change to any packet's wire
        // format should come with a new version string for mismatched client and server builds to
        // be told apart when they connect.
        PayloadRegistrar reg = event.registrar("telretro").versioned("2");

        // Server → Client
        reg.playToClient(SyncBalancePacket.TYPE, SyncBalancePacket.STREAM_CODEC, (pkt, ctx) -> SyncBalancePacket.handle(pkt, ctx));
        // Play-to-client registrations run their handlers on the receiving client, and each lambda
        // passes the decoded packet and its context through unchanged.
        reg.playToClient(SyncMarketDataPacket.TYPE, SyncMarketDataPacket.STREAM_CODEC, (pkt, ctx) -> SyncMarketDataPacket.handle(pkt, ctx));
        reg.playToClient(SyncPendingItemsPacket.TYPE, SyncPendingItemsPacket.STREAM_CODEC, (pkt, ctx) -> SyncPendingItemsPacket.handle(pkt, ctx));
        reg.playToClient(SyncListingsPacket.TYPE, SyncListingsPacket.STREAM_CODEC, (pkt, ctx) -> SyncListingsPacket.handle(pkt, ctx));
        reg.playToClient(SyncDemandPacket.TYPE, SyncDemandPacket.STREAM_CODEC, (pkt, ctx) -> SyncDemandPacket.handle(pkt, ctx));
        reg.playToClient(SyncLoansPacket.TYPE, SyncLoansPacket.STREAM_CODEC, (pkt, ctx) -> SyncLoansPacket.handle(pkt, ctx));
        reg.playToClient(SyncTreasuryDataPacket.TYPE, SyncTreasuryDataPacket.STREAM_CODEC, (pkt, ctx) -> SyncTreasuryDataPacket.handle(pkt, ctx));
        reg.playToClient(SyncPendingCollateralPacket.TYPE, SyncPendingCollateralPacket.STREAM_CODEC, (pkt, ctx) -> SyncPendingCollateralPacket.handle(pkt, ctx));
        reg.playToClient(SyncVersionPacket.TYPE, SyncVersionPacket.STREAM_CODEC, (pkt, ctx) -> SyncVersionPacket.handle(pkt, ctx));
        reg.playToClient(SyncSaleToastPacket.TYPE, SyncSaleToastPacket.STREAM_CODEC, (pkt, ctx) -> SyncSaleToastPacket.handle(pkt, ctx));

        // Client → Server
        reg.playToServer(BuyItemPacket.TYPE, BuyItemPacket.STREAM_CODEC, (pkt, ctx) -> BuyItemPacket.handle(pkt, ctx));
        // Play-to-server registrations run their handlers on the server, which is why the packet
        // handlers can cast the context's player to ServerPlayer.
        reg.playToServer(SellItemPacket.TYPE, SellItemPacket.STREAM_CODEC, (pkt, ctx) -> SellItemPacket.handle(pkt, ctx));
        reg.playToServer(TransferMoneyPacket.TYPE, TransferMoneyPacket.STREAM_CODEC, (pkt, ctx) -> TransferMoneyPacket.handle(pkt, ctx));
        reg.playToServer(WithdrawPendingItemPacket.TYPE, WithdrawPendingItemPacket.STREAM_CODEC, (pkt, ctx) -> WithdrawPendingItemPacket.handle(pkt, ctx));
        reg.playToServer(CreateListingPacket.TYPE, CreateListingPacket.STREAM_CODEC, (pkt, ctx) -> CreateListingPacket.handle(pkt, ctx));
        reg.playToServer(BuyListingPacket.TYPE, BuyListingPacket.STREAM_CODEC, (pkt, ctx) -> BuyListingPacket.handle(pkt, ctx));
        reg.playToServer(DelistPacket.TYPE, DelistPacket.STREAM_CODEC, (pkt, ctx) -> DelistPacket.handle(pkt, ctx));
        reg.playToServer(SubmitLoanPacket.TYPE, SubmitLoanPacket.STREAM_CODEC, (pkt, ctx) -> SubmitLoanPacket.handle(pkt, ctx));
        reg.playToServer(RepayLoanPacket.TYPE, RepayLoanPacket.STREAM_CODEC, (pkt, ctx) -> RepayLoanPacket.handle(pkt, ctx));
        reg.playToServer(WithdrawCollateralPacket.TYPE, WithdrawCollateralPacket.STREAM_CODEC, (pkt, ctx) -> WithdrawCollateralPacket.handle(pkt, ctx));
        reg.playToServer(SubmitContributionPacket.TYPE, SubmitContributionPacket.STREAM_CODEC, (pkt, ctx) -> SubmitContributionPacket.handle(pkt, ctx));
    }

    /**
     * Builds a location in the same "telretro" namespace the registrar uses; for example
     * id("buy_item") yields telretro:buy_item, the type id of the buy-item packet.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("telretro", path);
    }
}
