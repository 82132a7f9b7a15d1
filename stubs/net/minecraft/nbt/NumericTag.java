// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): base of the number tags; not part of the mod.
package net.minecraft.nbt;

/** An immutable number; each subclass gives its type id and writes its own binary form. */
public abstract class NumericTag implements Tag {
    private final byte id;
    private final Number data;

    NumericTag(byte id, Number data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public byte getId() {
        return id;
    }

    public long getAsLong() {
        return data.longValue();
    }

    public int getAsInt() {
        return data.intValue();
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    public Number getAsNumber() {
        return data;
    }
}
