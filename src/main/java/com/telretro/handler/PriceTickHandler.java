package com.telretro.handler;

import com.telretro.data.LoanData;
import com.telretro.data.MarketPriceData;
import com.telretro.data.PlayerListingData;
import com.telretro.market.MarketEventManager;
import com.telretro.market.PriceManager;
import com.telretro.request.ServerRequestManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drives everything the economy does by itself: price drift, the daily report and events,
 * listing expiry and system buys, loan processing and server requests.
 */
public class PriceTickHandler {

    /** Prices drift once a minute (1,200 ticks at 20 ticks per second). */
    public static final long DRIFT_INTERVAL_TICKS = 1_200L;

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();

        // Measured against the stored tick, so the interval carries over a restart.
        MarketPriceData prices = MarketPriceData.get(server);
        if (now - prices.getLastDriftGameTime() >= DRIFT_INTERVAL_TICKS) {
            prices.setLastDriftGameTime(now);
            PriceManager.driftAll(server);
        }

        // Each of these keeps its own interval and guards.
        MarketEventManager.tick(server);
        PlayerListingData.tick(server);
        LoanData.tick(server);
        ServerRequestManager.tick(server);
    }
}
