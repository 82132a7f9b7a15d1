// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT long; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    LongTag(long data) {
        super(TAG_LONG, data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(getAsLong());
    }
}
