// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a block that has a block entity; not part of the mod.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** May return null, in which case no block entity is created. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
