// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.fml.event;

/** Events of this kind are posted on a mod's own bus, never on the game bus. */
public interface IModBusEvent {
}
