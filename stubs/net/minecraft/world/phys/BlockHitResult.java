// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): where a player's click hit a block; not part of the mod.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** Only passed along: the mod's blocks do not read the hit. */
public class BlockHitResult {
    public BlockHitResult(BlockPos blockPos) {
    }
}
