// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import org.joml.Vector3dc;

/**
 * Which players of a server level are sent which sub-levels. Each tick it asks
 * {@link #shouldLoad} for every player and ship, passing the ship's own pose position object.
 */
public class SubLevelTrackingSystem {
    /** Horizontal distance from a player within which a ship is tracked. */
    public static final double TRACKING_DISTANCE = 160.0;

    private final ServerLevel level;
    private final Map<UUID, Set<UUID>> tracked = new HashMap<>();

    public SubLevelTrackingSystem(ServerLevel level) {
        this.level = level;
    }

    public void tick(SubLevelContainer container) {
        tracked.clear();
        for (Player player : level.players()) {
            Set<UUID> ships = new LinkedHashSet<>();
            for (SubLevel subLevel : container.getAllSubLevels()) {
                if (!subLevel.isRemoved() && shouldLoad(player, subLevel.logicalPose().position())) ships.add(subLevel.getUniqueId());
            }
            tracked.put(player.getUUID(), ships);
        }
    }

    /** True when the player is in this level within {@link #TRACKING_DISTANCE} blocks horizontally of the position. */
    public boolean shouldLoad(Player player, Vector3dc position) {
        if (player.level() != level) return false;
        double dx = player.getX() - position.x();
        double dz = player.getZ() - position.z();
        return dx * dx + dz * dz <= TRACKING_DISTANCE * TRACKING_DISTANCE;
    }

    /** The ships the player was given at the last tick. */
    public Set<UUID> getTrackedSubLevels(UUID player) {
        return Set.copyOf(tracked.getOrDefault(player, Set.of()));
    }

    public boolean isTracking(UUID player, UUID subLevel) {
        return tracked.getOrDefault(player, Set.of()).contains(subLevel);
    }
}
