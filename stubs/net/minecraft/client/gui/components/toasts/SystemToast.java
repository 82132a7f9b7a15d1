// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a system toast (title and message) printed as [toast]; not part of the mod.
package net.minecraft.client.gui.components.toasts;

import host.Out;
import net.minecraft.network.chat.Component;

public class SystemToast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    private SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public SystemToastId getId() {
        return id;
    }

    private void reset(Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    /** Replaces the text of a toast with this id that is still showing, else adds a new one. */
    public static void addOrUpdate(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        SystemToast toast = toasts.getToast(id);
        if (toast == null) toasts.addToast(new SystemToast(id, title, message));
        else toast.reset(title, message);
        Out.line("[toast] " + title.getString() + " \u2014 " + (message == null ? "" : message.getString()));
    }

    /** Identifies a toast, so that a newer one with the same id replaces it (how long it shows is not kept). */
    public static class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }
}
