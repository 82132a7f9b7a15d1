/*
 * Contribution block that carries a ContributionBlockEntity. It opens that entity's menu on the
 * server only while ServerRequestManager reports an active request. With no active request, the
 * player gets a chat message instead and no menu opens.
 */
package com.telretro.block;

import com.telretro.block.entity.ContributionBlockEntity;
import com.telretro.request.ServerRequestManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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

import org.jetbrains.annotations.Nullable;

/**
 * Contribution block.
 *
 * <p>Opens the contribution menu for the player.
 * Only usable while a server request is active.
 */
public class ContributionBlock extends BaseEntityBlock {

    public ContributionBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends ContributionBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ContributionBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client returns SUCCESS at once. Whether a request is active is decided only on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer sp) {
            ServerRequestManager mgr = ServerRequestManager.get(sp.server);
            // This is checked before the block entity lookup, so with no active request the
            // message is sent even if the entity is missing.
            if (!mgr.isRequestActive()) {
                sp.sendSystemMessage(Component.literal("§7[Exchange] §rNo active server request right now."));
                return InteractionResult.CONSUME;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ContributionBlockEntity cbe) {
                sp.openMenu(cbe, pos);
            }
        }
        // CONSUME is returned on the server in every case reached here: the menu opened, the
        // entity was absent, or the player was not a ServerPlayer.
        return InteractionResult.CONSUME;
    }
}
