// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): fired on the mod bus so that mods register their payloads; not part of the mod.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** A registrar for payloads of the given network version (not checked, see PayloadRegistrar.versioned). */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
