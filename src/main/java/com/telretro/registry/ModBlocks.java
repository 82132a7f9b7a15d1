/*
 * Registers the four blocks of the telretro namespace, each built by its block class's constructor
 * from default block properties. The DeferredBlock holders resolve to real blocks only once the
 * BLOCKS register has been attached and has run.
 */
package com.telretro.registry;

import com.telretro.block.BankBlock;
import com.telretro.block.ContributionBlock;
import com.telretro.block.MarketBlock;
import com.telretro.block.TreasuryBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The tests give and place these blocks by the ids below.
 */
public class ModBlocks {
    /**
     * Attached to the mod bus first, so the blocks exist before the block items and block entity
     * types that refer to them.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("telretro");

    /**
     * The ids here become telretro:bank_block and so on, the names that :give and :place use in
     * the tests.
     */
    public static final DeferredBlock<BankBlock> BANK_BLOCK =
            BLOCKS.registerBlock("bank_block", BankBlock::new, BlockBehaviour.Properties.of());
    public static final DeferredBlock<MarketBlock> MARKET_BLOCK =
            BLOCKS.registerBlock("market_block", MarketBlock::new, BlockBehaviour.Properties.of());
    public static final DeferredBlock<TreasuryBlock> TREASURY_BLOCK =
            BLOCKS.registerBlock("treasury_block", TreasuryBlock::new, BlockBehaviour.Properties.of());
    /**
     * Every block here starts from BlockBehaviour.Properties.of() with nothing set on it.
     */
    public static final DeferredBlock<ContributionBlock> CONTRIBUTION_BLOCK =
            BLOCKS.registerBlock("contribution_block", ContributionBlock::new, BlockBehaviour.Properties.of());
}
