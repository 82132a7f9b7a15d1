/*
 * Lets a placed contribution block open its screen: as a MenuProvider it supplies the screen title
 * and builds a ContributionMenu tied to this block's position.
 */
package com.telretro.block.entity;

import com.telretro.menu.ContributionMenu;
import com.telretro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ContributionBlockEntity extends BlockEntity implements MenuProvider {

    public ContributionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTRIBUTION_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        // The title is fixed literal text, so unlike a translatable key it shows the same words in
        // every game language.
        return Component.literal("Contribution Block");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new ContributionMenu(id, inv, worldPosition);
    }
}
