// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): base of the number tags; not part of the mod.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract Number getAsNumber();
}
