package com.telretro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod in the stand-in host on a fresh world and drives it through console lines. */
abstract class HostTestBase {

    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void startServer() {
        host = new Host(world);
    }

    @AfterEach
    void stopServer() {
        host.stop();
    }

    /** Runs console lines in order and returns everything they printed, one line per entry. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    /** Runs console lines and returns what they printed as one text. */
    String out(String... lines) {
        return String.join("\n", run(lines));
    }

    /** Stops this server and starts a new one on the same world folder. */
    void restart() {
        host.stop();
        host = new Host(world);
    }

    static void assertContains(String text, String expected) {
        assertTrue(text.contains(expected), () -> "expected \"" + expected + "\" in:\n" + text);
    }

    static void assertLacks(String text, String unexpected) {
        assertTrue(!text.contains(unexpected), () -> "did not expect \"" + unexpected + "\" in:\n" + text);
    }
}
