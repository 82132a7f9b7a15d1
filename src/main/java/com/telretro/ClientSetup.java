package com.telretro;

import com.telretro.menu.BankMenu;
import com.telretro.menu.ContributionMenu;
import com.telretro.menu.MarketMenu;
import com.telretro.menu.TreasuryMenu;
import com.telretro.registry.ModMenuTypes;
import com.telretro.screen.BankScreen;
import com.telretro.screen.ContributionScreen;
import com.telretro.screen.MarketScreen;
import com.telretro.screen.TreasuryScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ClientSetup {

    public static void init(IEventBus modBus) {
        // Only the physical client registers these listeners. On a dedicated server nothing is
        // added, so the screen classes are never referenced there.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        modBus.addListener(ClientSetup::setup);
        modBus.addListener(ClientSetup::registerScreens);
    }

    private static void setup(FMLClientSetupEvent event) {}

    /**
     * Each cast assumes the menu type creates menus of the matching class; a mismatch would throw
     * ClassCastException when the screen opens.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.BANK_MENU.get(),
            (menu, inv, title) -> new BankScreen((BankMenu) menu, inv, title));
        event.register(ModMenuTypes.MARKET_MENU.get(),
            (menu, inv, title) -> new MarketScreen((MarketMenu) menu, inv, title));
        event.register(ModMenuTypes.TREASURY_MENU.get(),
            (menu, inv, title) -> new TreasuryScreen((TreasuryMenu) menu, inv, title));
        event.register(ModMenuTypes.CONTRIBUTION_MENU.get(),
            (menu, inv, title) -> new ContributionScreen((ContributionMenu) menu, inv, title));
    }
}
