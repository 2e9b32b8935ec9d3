// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus: server, level, entity, player, tick and client events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                // Unlike NeoForge's, this bus is not built shut down.
                if (IModBusEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException(type + " is a mod bus event and cannot be used on the game bus");
            })
            .build();

    private NeoForge() {
    }
}
