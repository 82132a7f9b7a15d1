// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): marks the mod's entry class with its mod id; not part of the mod.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as declared in META-INF/neoforge.mods.toml. */
    String value();
}
