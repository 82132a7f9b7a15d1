// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a world: placed blocks, their block entities and the clocks; not part of the mod.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;
    protected long dayTime;

    public abstract boolean isClientSide();

    /** The absolute tick count of the world. */
    public long getGameTime() {
        return gameTime;
    }

    /** The absolute day time (not taken modulo 24000). */
    public long getDayTime() {
        return dayTime;
    }

    /** Null when no block entity is at the position. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Host-internal: null when nothing was placed at the position. */
    public BlockState getBlockState(BlockPos pos) {
        return blocks.get(pos);
    }

    /** Host-internal: places the block, and creates its block entity when the block has one. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }
}
