/*
 * Lets a placed treasury block open its screen: as a MenuProvider it titles the screen from a
 * translation key and builds a TreasuryMenu bound to this block's position.
 */
package com.telretro.block.entity;

import com.telretro.menu.TreasuryMenu;
import com.telretro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TreasuryBlockEntity extends BlockEntity implements MenuProvider {

    public TreasuryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TREASURY_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.telretro.treasury_block");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // createMenu passes the window id and player inventory it receives on unchanged, together
        // with this block's worldPosition.
        return new TreasuryMenu(id, inv, worldPosition);
    }
}
