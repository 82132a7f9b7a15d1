// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the toasts shown to the local player; not part of the mod.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToastComponent {
    private final Map<SystemToast.SystemToastId, SystemToast> visible = new LinkedHashMap<>();

    /** Host-internal: the toast showing under this id, or null. */
    public SystemToast getToast(SystemToast.SystemToastId id) {
        return visible.get(id);
    }

    /** Host-internal: shows a toast. */
    public void addToast(SystemToast toast) {
        visible.put(toast.getId(), toast);
    }
}
