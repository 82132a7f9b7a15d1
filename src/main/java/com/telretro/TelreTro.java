/*
 * Mod entry point. The constructor, given the mod event bus, attaches six deferred registers for
 * content and subscribes common setup and network payload registration on the mod bus. It puts the
 * price-tick handler, the player handler, command registration and server start on the global
 * NeoForge bus. Later lifecycle events drive the rest: common setup builds the market registry,
 * server start loads saved market prices, and command registration installs the market commands.
 */
package com.telretro;

import com.telretro.command.MarketCommands;
import com.telretro.data.MarketPriceData;
import com.telretro.handler.PlayerEventHandler;
import com.telretro.handler.PriceTickHandler;
import com.telretro.market.MarketRegistry;
import com.telretro.network.ModNetwork;
import com.telretro.registry.ModBlockEntities;
import com.telretro.registry.ModBlocks;
import com.telretro.registry.ModCreativeTabs;
import com.telretro.registry.ModItems;
import com.telretro.registry.ModMenuTypes;
import com.telretro.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * Main mod class: registers content, network payloads, event handlers and commands.
 */
@Mod(TelreTro.MOD_ID)
public class TelreTro {

    public static final String MOD_ID = "telretro";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TelreTro(IEventBus modBus) {
        // ── DeferredRegisters ──────────────────────────────────────────────
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModMenuTypes.MENUS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModSounds.SOUNDS.register(modBus);

        // ── Mod bus listeners ──────────────────────────────────────────────
        modBus.addListener(this::commonSetup);
        modBus.addListener(ModNetwork::register);

        // ── NeoForge event bus listeners ───────────────────────────────────
        NeoForge.EVENT_BUS.register(new PriceTickHandler());
        NeoForge.EVENT_BUS.register(new PlayerEventHandler());
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);

        // ── Client setup (no-op on server) ────────────────────────────────
        ClientSetup.init(modBus);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers MarketRegistry.init to the main thread, because common setup
        // listeners may run in parallel with those of other mods.
        event.enqueueWork(() -> MarketRegistry.init());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Loading the market data hands the saved custom and disabled items to MarketRegistry.
        MarketPriceData.get(event.getServer());
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs each time the server builds its command dispatcher, and adds the market commands to
        // it.
        MarketCommands.register(event.getDispatcher());
    }
}
