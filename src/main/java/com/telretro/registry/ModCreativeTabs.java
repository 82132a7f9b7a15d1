/*
 * Registers one creative inventory tab whose icon and contents come from the block items in
 * ModItems. The icon and the display list are both suppliers, so the item holders are read only
 * when the tab is built or shown.
 */
package com.telretro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "telretro");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MARKET_TAB =
            TABS.register("market_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.telretro"))
                    .icon(() -> new ItemStack(ModItems.BANK_BLOCK_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order accepted here; an item added to
                        // ModItems but not listed here stays out of this tab.
                        output.accept(ModItems.BANK_BLOCK_ITEM.get());
                        output.accept(ModItems.MARKET_BLOCK_ITEM.get());
                        output.accept(ModItems.TREASURY_BLOCK_ITEM.get());
                        output.accept(ModItems.CONTRIBUTION_BLOCK_ITEM.get());
                    })
                    .build());
}
