/*
 * Lets a placed market block open its screen: as a MenuProvider it names the screen from a
 * translation key and builds a MarketMenu bound to this block's position.
 */
package com.telretro.block.entity;

import com.telretro.menu.MarketMenu;
import com.telretro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MarketBlockEntity extends BlockEntity implements MenuProvider {

    public MarketBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is fetched from the registry holder with get(), which needs
        // registration to have finished before any instance is built.
        super(ModBlockEntities.MARKET_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.telretro.market_block");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new MarketMenu(id, inv, worldPosition);
    }
}
