package com.telretro;

import com.telretro.market.MarketRegistry;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Custom and disabled market items are saved with the world and back in the market after a restart. */
class MarketItemPersistenceTest extends HostTestBase {

    @Test
    void customAndDisabledItemsSurviveRestart() {
        run(":join Alex", "/marketitem add \"minecraft:arrow\" mob_drop 7 0.5", "/marketitem toggle diamond off");
        host.stop();
        // A new game process starts with only the built-in items.
        MarketRegistry.loadCustomItems(List.of());
        MarketRegistry.loadDisabledItems(Set.of());
        MarketRegistry.rebuildActiveItems();
        restart();

        String out = out(":join Alex", "/marketitem list", "/marketprice arrow", "/marketprices ore");
        assertContains(out, "minecraft:arrow");
        assertContains(out, "[OFF] minecraft:diamond");
        assertContains(out, "--- Arrow ---");
        assertContains(out, "Iron Ingot");
        assertLacks(out, "– Diamond");
    }
}
