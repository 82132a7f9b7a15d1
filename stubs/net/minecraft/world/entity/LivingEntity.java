// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a living entity (base of players); not part of the mod.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
