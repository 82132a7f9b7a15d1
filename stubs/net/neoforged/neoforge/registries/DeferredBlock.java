// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a deferred block entry (a holder typed for blocks); not part of the mod.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }
}
