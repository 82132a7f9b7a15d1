// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the host's console output, recorded for Host.run; not part of the mod.
package host;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class Out {
    /** The game's formatting codes, as ChatFormatting.stripFormatting removes them. */
    private static final Pattern FORMATTING = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private static final PrintStream STDOUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final List<String> LINES = new ArrayList<>();

    private Out() {
    }

    /** Prints one line without formatting codes and records it. */
    public static synchronized void line(String text) {
        String plain = FORMATTING.matcher(text).replaceAll("");
        STDOUT.println(plain);
        LINES.add(plain);
    }

    /** The lines printed since the last drain, oldest first; clears the record. */
    public static synchronized List<String> drain() {
        List<String> lines = List.copyOf(LINES);
        LINES.clear();
        return lines;
    }
}
