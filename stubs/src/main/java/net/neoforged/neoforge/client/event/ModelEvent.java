// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * BakingCompleted carries nothing; NeoForge's gives the model manager.
 */
public abstract class ModelEvent extends Event implements IModBusEvent {
    /** Fired on each mod bus of the client after the models have been (re)baked. */
    public static class BakingCompleted extends ModelEvent {
    }
}
