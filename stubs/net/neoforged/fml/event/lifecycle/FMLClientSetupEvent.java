// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): client setup, fired on the mod bus after common setup; not part of the mod.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
