// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT string; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public final class StringTag implements Tag {
    private final String data;

    StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(data);
    }

    public String getAsString() {
        return data;
    }
}
