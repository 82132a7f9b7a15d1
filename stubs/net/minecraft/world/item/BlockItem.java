// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an item that stands for a block; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The block's "block.ns.path", as in the game. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
