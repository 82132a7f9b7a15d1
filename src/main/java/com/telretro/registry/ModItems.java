/*
 * Gives each of the four blocks a plain BlockItem so it can sit in an inventory and be placed.
 */
package com.telretro.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("telretro");

    /**
     * registerSimpleBlockItem names the item after the block it wraps, so the item and block share
     * one id under the same namespace.
     */
    public static final DeferredItem<BlockItem> BANK_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(ModBlocks.BANK_BLOCK);
    public static final DeferredItem<BlockItem> MARKET_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(ModBlocks.MARKET_BLOCK);
    public static final DeferredItem<BlockItem> TREASURY_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(ModBlocks.TREASURY_BLOCK);
    public static final DeferredItem<BlockItem> CONTRIBUTION_BLOCK_ITEM = ITEMS.registerSimpleBlockItem(ModBlocks.CONTRIBUTION_BLOCK);
}
