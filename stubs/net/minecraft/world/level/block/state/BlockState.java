// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a block in a given state (the stand-in has one state per block); not part of the mod.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
