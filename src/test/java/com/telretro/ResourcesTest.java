/*
 * Checks what the mod shows by name and version to players, as the game would read it. Joining
 * players are sent the server's version in a SyncVersionPacket, which matches the client's
 * version, so no mismatch is reported. Items and placed blocks carry English names, and using each
 * block opens its titled screen.
 */
package com.telretro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telretro.network.packet.SyncVersionPacket;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The mod's metadata and English names, read as the game would. */
class ResourcesTest extends HostTestBase {

    @Test
    void joiningPlayersGetTheModsVersion() {
        // Both players run the same mod version, so neither join reports a mismatch.
        String out = out(":join Alex", ":join Bob");
        assertLacks(out, "Version mismatch");
        // The host records every packet sent to a player, and this picks the first
        // SyncVersionPacket addressed to Bob.
        SyncVersionPacket sent = (SyncVersionPacket) PacketDistributor.sentToOthers().stream()
                .filter(s -> s.player().getGameProfile().getName().equals("Bob"))
                .map(PacketDistributor.Sent::payload)
                .filter(p -> p instanceof SyncVersionPacket)
                .findFirst().orElseThrow();
        // The server reports its mod version as 1.0.0.
        assertEquals("1.0.0", sent.serverVersion());
    }

    @Test
    void blockItemsAndMenusHaveEnglishNames() {
        String out = out(":join Alex", ":give Alex telretro:bank_block 1", ":give Alex telretro:contribution_block 1",
                ":inv Alex");
        // The inventory line gives the count, the English name and the registry id.
        assertContains(out, "1 x Bank (telretro:bank_block)");
        assertContains(out, "1 x Contribution Block (telretro:contribution_block)");

        run(":place telretro:bank_block 1 64 0", ":place telretro:market_block -1 64 0",
                ":place telretro:treasury_block 0 64 1");
        // :key escape closes each screen so that the next :use opens a fresh one.
        assertContains(out(":use 1 64 0", ":screen", ":key escape"), "[screen] Bank BankScreen");
        assertContains(out(":use -1 64 0", ":screen", ":key escape"), "[screen] Market MarketScreen");
        assertContains(out(":use 0 64 1", ":screen"), "[screen] Treasury TreasuryScreen");
    }
}
