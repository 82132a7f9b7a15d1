/*
 * Registers the menu types for the bank, market, treasury and contribution screens under the
 * telretro namespace. IMenuTypeExtension.create builds types whose client-side constructor also
 * receives a FriendlyByteBuf, so the server can send extra data when a menu opens.
 */
package com.telretro.registry;

import com.telretro.menu.BankMenu;
import com.telretro.menu.ContributionMenu;
import com.telretro.menu.MarketMenu;
import com.telretro.menu.TreasuryMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "telretro");

    public static final DeferredHolder<MenuType<?>, MenuType<BankMenu>> BANK_MENU =
            MENUS.register("bank_menu", () -> IMenuTypeExtension.create(BankMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MarketMenu>> MARKET_MENU =
            MENUS.register("market_menu", () -> IMenuTypeExtension.create(MarketMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TreasuryMenu>> TREASURY_MENU =
            MENUS.register("treasury_menu", () -> IMenuTypeExtension.create(TreasuryMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ContributionMenu>> CONTRIBUTION_MENU =
            MENUS.register("contribution_menu", () -> IMenuTypeExtension.create(ContributionMenu::new));
}
