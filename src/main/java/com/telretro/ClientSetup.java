/*
 * Registers the client-only menu screens. init subscribes two listeners to the mod event bus, and
 * the screen listener binds each of the four menu types to the screen class that draws it. On any
 * distribution other than the client, init returns before adding a listener, so the screen classes
 * are never referenced there.
 */
package com.telretro;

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
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        modBus.addListener(ClientSetup::setup);
        modBus.addListener(ClientSetup::registerScreens);
    }

    /**
     * The client setup listener has no work yet, but init still subscribes it.
     */
    private static void setup(FMLClientSetupEvent event) {}

    /**
     * Constructor references, so the compiler infers each screen type from its constructor; an
     * implicitly typed lambda gives it nothing to infer the screen type from.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.BANK_MENU.get(), BankScreen::new);
        event.register(ModMenuTypes.MARKET_MENU.get(), MarketScreen::new);
        event.register(ModMenuTypes.TREASURY_MENU.get(), TreasuryScreen::new);
        event.register(ModMenuTypes.CONTRIBUTION_MENU.get(), ContributionScreen::new);
    }
}
