/*
 * Treasury block that carries a TreasuryBlockEntity. A server-side click opens its menu, then
 * sends three packets: the treasury figures, the player's loans and their pending collateral
 * claims. The treasury figures come from LoanData's static helpers applied to the player's balance
 * from PlayerWealthData. They cover the current economy rate, the loan ceilings without and with
 * collateral, and whether a variable rate can be offered, which is judged from a risk score.
 */
package com.telretro.block;

import com.telretro.block.entity.TreasuryBlockEntity;
import com.telretro.data.LoanData;
import com.telretro.data.PlayerWealthData;
import com.telretro.network.packet.SyncLoansPacket;
import com.telretro.network.packet.SyncPendingCollateralPacket;
import com.telretro.network.packet.SyncTreasuryDataPacket;
import com.mojang.serialization.MapCodec;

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
 * Treasury block (loan terminal).
 *
 * <p>Right-clicking opens the treasury menu. The server sends a
 * {@link SyncTreasuryDataPacket} to populate economy/risk info, a
 * {@link SyncLoansPacket} with the player's loans and a
 * {@link SyncPendingCollateralPacket} with pending collateral claims.
 */
public class TreasuryBlock extends BaseEntityBlock {

    public TreasuryBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends TreasuryBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TreasuryBlockEntity(pos, state);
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
            if (be instanceof TreasuryBlockEntity tbe) {
                // Open the container screen
                sp.openMenu(tbe, pos);

                // Push treasury info + loan data to the opening player
                PlayerWealthData wealth   = PlayerWealthData.get(sp.server);
                long             balance  = wealth.getBalance(sp.getUUID());

                double econRate    = LoanData.currentEconomyRate(sp.server);
                // Both ceilings are computed from the same balance. The boolean selects the limit
                // without collateral (false) or with collateral (true).
                long   maxNoColl   = LoanData.maxLoanAmount(balance, false);
                long   maxColl     = LoanData.maxLoanAmount(balance, true);
                LoanData ldata     = LoanData.get(sp.server);
                // Only active loans count toward risk, while the loans packet below sends every
                // loan returned by getByPlayer.
                int activeLoansCount = ldata.getActiveByPlayer(sp.getUUID()).size();
                // The variable-rate check scores a sample loan of half the no-collateral maximum.
                // Integer division rounds down, so a maximum of 1001 gives a sample of 500.
                double baseRisk    = LoanData.calcRiskScore(maxNoColl / 2, balance, activeLoansCount, false, econRate);
                boolean varAvail   = LoanData.canOfferVariable(baseRisk);

                PacketDistributor.sendToPlayer(sp,
                    new SyncTreasuryDataPacket(balance, econRate, maxNoColl, maxColl, varAvail));

                PacketDistributor.sendToPlayer(sp,
                    new SyncLoansPacket(ldata.getByPlayer(sp.getUUID())));

                // Also push pending collateral claims
                PacketDistributor.sendToPlayer(sp,
                    new SyncPendingCollateralPacket(
                        wealth.getPendingCollateral(sp.getUUID())));
            }
        }
        // As in the other terminal blocks, this gives SUCCESS on the client and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
