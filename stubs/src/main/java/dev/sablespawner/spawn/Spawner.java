// Stand-in for Sable Spawner, written from how vsie calls it; not the real code.
package dev.sablespawner.spawn;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.sablespawner.api.event.EnemyShipDestroyedEvent;
import dev.sablespawner.manager.datapack.property.sublevel.AbstractSchematicProperty;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

/** Spawner's side of the enemy ships of one level: naming a placed ship, and its destruction. */
public class Spawner {
    private final ServerLevel level;

    public Spawner(ServerLevel level) {
        this.level = level;
    }

    /**
     * Names the ship a schematic placement made (ids: the schematic's ship id to the placed ship's)
     * as its property says, and returns it.
     */
    public ServerSubLevel applyName(Map<UUID, UUID> ids, AbstractSchematicProperty property) {
        ServerSubLevel ship = SubLevelContainer.getContainer(level).getSubLevel(ids.values().iterator().next());
        ship.setName(property.getShipName());
        return ship;
    }

    /** Flags the ship destroyed in its user data ({@code sablespawner:destroyed}) and posts the event. */
    public void destroy(ServerSubLevel ship) {
        CompoundTag userData = ship.getUserDataTag() == null ? new CompoundTag() : ship.getUserDataTag().copy();
        userData.putBoolean("sablespawner:destroyed", true);
        ship.setUserDataTag(userData);
        NeoForge.EVENT_BUS.post(new EnemyShipDestroyedEvent(ship));
    }
}
