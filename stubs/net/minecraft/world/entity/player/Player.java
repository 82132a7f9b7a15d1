// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a player (profile, inventory, open menu); not part of the mod.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    /** The open menu, or null when none is open (the stand-in has no always-open inventory menu). */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        this(level, gameProfile, null);
    }

    /** Host-internal: a player that shares another player's inventory (the local client player); null for its own. */
    protected Player(Level level, GameProfile gameProfile, Inventory sharedInventory) {
        super(level);
        this.gameProfile = gameProfile;
        this.inventory = sharedInventory != null ? sharedInventory : new Inventory(this);
        setUUID(gameProfile.getId());
        setPos(0.5, 64, 0.5);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** Drops the stack into the world at the player's feet; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        Out.line("[" + gameProfile.getName() + "] dropped " + stack.getCount() + " x " + stack.getHoverName().getString());
        return entity;
    }
}
