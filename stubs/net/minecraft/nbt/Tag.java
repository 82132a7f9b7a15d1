// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT value; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    /** Writes the payload only (no type byte, no name); NbtIo reads it back. */
    void write(DataOutput output) throws IOException;
}
