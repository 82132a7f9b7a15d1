// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): marker for events fired on the mod bus; not part of the mod.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
