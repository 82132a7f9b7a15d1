/*
 * Declares the mod's block entity types through a deferred register, so each type is built only
 * when the block entity registry is filled rather than when this class loads. Each holder ties one
 * block entity constructor to exactly one block from ModBlocks, and only that block may host the
 * matching block entity. Other code reads a type through its holder's get().
 */
package com.telretro.registry;

import com.telretro.block.entity.BankBlockEntity;
import com.telretro.block.entity.ContributionBlockEntity;
import com.telretro.block.entity.MarketBlockEntity;
import com.telretro.block.entity.TreasuryBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Nothing here is registered until this register is attached to the mod event bus; the holders
     * below only resolve after that.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "telretro");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BankBlockEntity>> BANK_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("bank_block_entity",
                    () -> BlockEntityType.Builder.of(BankBlockEntity::new, ModBlocks.BANK_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MarketBlockEntity>> MARKET_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("market_block_entity",
                    () -> BlockEntityType.Builder.of(MarketBlockEntity::new, ModBlocks.MARKET_BLOCK.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TreasuryBlockEntity>> TREASURY_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("treasury_block_entity",
                    () -> BlockEntityType.Builder.of(TreasuryBlockEntity::new, ModBlocks.TREASURY_BLOCK.get()).build(null));

    /**
     * Adding another block to this type means listing it in Builder.of, or the block entity will
     * not be valid on that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContributionBlockEntity>> CONTRIBUTION_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("contribution_block_entity",
                    () -> BlockEntityType.Builder.of(ContributionBlockEntity::new, ModBlocks.CONTRIBUTION_BLOCK.get()).build(null));
}
