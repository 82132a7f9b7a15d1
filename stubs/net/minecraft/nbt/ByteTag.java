// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT byte; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    ByteTag(byte data) {
        super(TAG_BYTE, data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(getAsByte());
    }
}
