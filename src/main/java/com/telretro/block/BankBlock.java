/*
 * Bank block that carries a BankBlockEntity. When a player uses it with an empty hand on the
 * server, it opens that entity's menu and sends two packets built from PlayerWealthData. The first
 * holds the player's balance with their transaction history, and the second holds their pending
 * item claims. On the client side the click only reports success.
 */
package com.telretro.block;

import com.telretro.block.entity.BankBlockEntity;
import com.telretro.data.PlayerWealthData;
import com.telretro.network.packet.SyncBalancePacket;
import com.telretro.network.packet.SyncPendingItemsPacket;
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
 * Bank block.
 *
 * <p>On click (server side), opens the bank menu and syncs the player's
 * balance, transactions and pending item claims.
 */
public class BankBlock extends BaseEntityBlock {

    public BankBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends BankBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BankBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Both client and server call this method. Only the server side with a ServerPlayer opens
        // the menu and sends data, so each packet goes out once per click.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof BankBlockEntity bankBe) {
                // Passing pos to openMenu also writes the block position into the extra data the
                // client uses to build its menu.
                sp.openMenu(bankBe, pos);
                // Balance, transactions and pending items are all read for the clicking player's
                // UUID from the one server-wide wealth store.
                PlayerWealthData wealth = PlayerWealthData.get(sp.server);
                // Push current balance to client so screen shows correct value
                PacketDistributor.sendToPlayer(sp,
                    new SyncBalancePacket(
                        wealth.getBalance(sp.getUUID()), wealth.getTransactions(sp.getUUID())));
                // Also push pending item claims
                PacketDistributor.sendToPlayer(sp,
                    new SyncPendingItemsPacket(
                        wealth.getPendingItems(sp.getUUID())));
            }
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
