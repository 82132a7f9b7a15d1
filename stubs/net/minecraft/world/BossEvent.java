// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a boss bar's name, progress, colour and overlay; not part of the mod.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private Component name;
    private float progress = 1.0F;

    protected BossEvent(Component name) {
        this.name = name;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor { YELLOW }

    public enum BossBarOverlay { PROGRESS }
}
