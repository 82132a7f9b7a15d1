// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT int; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    IntTag(int data) {
        super(TAG_INT, data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(getAsInt());
    }
}
