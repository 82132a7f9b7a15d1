// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the client's copy of the world, read from the server level it mirrors (the game syncs it); not part of the mod.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level mirror;

    public ClientLevel(Level mirror) {
        this.mirror = mirror;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public long getGameTime() {
        return mirror.getGameTime();
    }

    @Override
    public long getDayTime() {
        return mirror.getDayTime();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return mirror.getBlockEntity(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return mirror.getBlockState(pos);
    }

    /** Blocks are placed on the server; the client only sees them through the mirror. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        throw new UnsupportedOperationException("blocks are placed on the server level");
    }
}
