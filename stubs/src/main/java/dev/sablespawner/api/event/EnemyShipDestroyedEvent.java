// Stand-in for Sable Spawner, written from how vsie calls it; not the real code.
package dev.sablespawner.api.event;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when Spawner counts one of its enemy ships destroyed. */
public class EnemyShipDestroyedEvent extends Event {
    private final ServerSubLevel ship;

    public EnemyShipDestroyedEvent(ServerSubLevel ship) {
        this.ship = ship;
    }

    public ServerSubLevel getShip() {
        return ship;
    }
}
