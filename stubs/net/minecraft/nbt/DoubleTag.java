// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): an NBT double; not part of the mod.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double data) {
        super(TAG_DOUBLE, data);
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(getAsDouble());
    }
}
