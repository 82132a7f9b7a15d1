/*
 * Lets a placed bank block open its screen: as a MenuProvider it supplies a title from a
 * translation key and builds a BankMenu tied to this block's position.
 */
package com.telretro.block.entity;

import com.telretro.menu.BankMenu;
import com.telretro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BankBlockEntity extends BlockEntity implements MenuProvider {

    public BankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BANK_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.telretro.bank_block");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu gets this block's worldPosition rather than the entity, along with the window
        // id and the opening player's inventory.
        return new BankMenu(id, inv, worldPosition);
    }
}
