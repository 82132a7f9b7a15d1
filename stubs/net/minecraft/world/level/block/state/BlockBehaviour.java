// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a block's behaviour (properties, render shape, right-click); not part of the mod.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** A right-click with an empty hand or an item that does nothing; blocks pass by default. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Host-internal: a player right-clicks the block. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return useWithoutItem(state, level, pos, player, hitResult);
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }
}
