/*
 * Market terminal block. A server-side click opens the MarketBlockEntity menu, then sends the
 * player a balance packet, a market data packet and all player listings, in that order. The market
 * packet is built from the active items in MarketRegistry. For each item id it gathers
 * PriceManager's current effective multiplier, plus the 1, 3 and 7 day snapshot multipliers and
 * the 7 day median from MarketPriceData. Alongside these it carries all supply levels, listing
 * demand modifiers decayed to the current overworld tick, and one wealth scale factor.
 */
package com.telretro.block;

import com.telretro.block.entity.MarketBlockEntity;
import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListingData;
import com.telretro.data.PlayerWealthData;
import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.packet.SyncBalancePacket;
import com.telretro.network.packet.SyncMarketDataPacket;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Market Terminal block.
 *
 * <p>On click, opens the MarketMenu screen and syncs live prices to the player.
 */
public class MarketBlock extends BaseEntityBlock {

    public MarketBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends MarketBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MarketBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof MarketBlockEntity mbe) {
                sp.openMenu(mbe, pos);
                PlayerWealthData wealth    = PlayerWealthData.get(sp.server);
                MarketPriceData  prices    = MarketPriceData.get(sp.server);

                // Collect effective multipliers for all active items
                Map<String, Double> effectiveMults = new HashMap<>();
                // These maps are keyed by item id, and only active items get an entry. The supply
                // and demand maps further down come from their own stores and are not filtered by
                // this list.
                for (MarketItem mi : MarketRegistry.getActiveItems()) {
                    effectiveMults.put(mi.getItemId(), PriceManager.getEffectiveMultiplier(sp.server, mi));
                }

                // Snapshot multipliers at 1, 3 and 7 days
                Map<String, Double> snaps1d = new HashMap<>();
                Map<String, Double> snaps3d = new HashMap<>();
                Map<String, Double> snaps7d = new HashMap<>();
                // The three snapshot maps are filled in one pass, so each id gets its 1, 3 and 7
                // day values together.
                for (MarketItem mi : MarketRegistry.getActiveItems()) {
                    String id = mi.getItemId();
                    snaps1d.put(id, prices.get1dSnapshotMultiplier(id));
                    snaps3d.put(id, prices.get3dSnapshotMultiplier(id));
                    snaps7d.put(id, prices.get7dSnapshotMultiplier(id));
                }

                // 1. Push current balance
                PacketDistributor.sendToPlayer(sp,
                    new SyncBalancePacket(
                        wealth.getBalance(sp.getUUID()), wealth.getTransactions(sp.getUUID())));

                // 2. Push live market data
                Map<String, Double> medians = new HashMap<>();
                for (MarketItem mi : MarketRegistry.getActiveItems()) {
                    medians.put(mi.getItemId(), prices.getMedianMultiplier7d(mi.getItemId()));
                }
                // This is one server-wide factor, not a per-item value, sent alongside the
                // per-item maps.
                double wealthScale = PriceManager.getWealthScaleFactor(sp.server);
                Map<String, Double>   supplySnapshot = prices.getAllSupplyLevels();
                // Overworld game time is the tick passed in to decay the listing demand modifiers,
                // so the demand snapshot reflects the moment of the click.
                long                  currentTick    = sp.server.overworld().getGameTime();
                Map<String, Double>   demandSnapshot = PlayerListingData.get(sp.server).getAllDecayedModifiers(currentTick);
                // The argument order must match SyncMarketDataPacket's constructor. Seven of the
                // arguments share the Map<String, Double> type, so swapping two of them would
                // still compile.
                PacketDistributor.sendToPlayer(sp,
                    new SyncMarketDataPacket(
                        effectiveMults, snaps1d, snaps3d, snaps7d, medians, supplySnapshot, demandSnapshot, wealthScale));

                // 3. Push all player listings
                PlayerListingData.syncToPlayer(sp.server, sp);
            }
        }
        // As in the other terminal blocks, this gives SUCCESS on the client and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
