// Stand-in for Sable Spawner, written from how vsie calls it; not the real code.
package dev.sablespawner.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Spawner's global state: a controller per dimension id, each with the enemy tracker of its ships. */
public final class AccessUtil {
    private static final GlobalControl GLOBAL = new GlobalControl();

    private AccessUtil() {
    }

    public static GlobalControl getGlobalControl() {
        return GLOBAL;
    }

    public static final class GlobalControl {
        public final Map<String, Controller> CONTROLLERS = new ConcurrentHashMap<>();
    }

    public static final class Controller {
        private final EnemyTracker tracker = new EnemyTracker();

        public EnemyTracker getENEMY_TRACKER() {
            return tracker;
        }
    }

    /** The player each enemy ship hunts, by ship id. */
    public static final class EnemyTracker {
        private final Map<UUID, EnemyData> enemies = new ConcurrentHashMap<>();

        public EnemyData get(UUID ship) {
            return enemies.get(ship);
        }

        public void track(UUID ship, UUID target) {
            enemies.put(ship, new EnemyData(target));
        }
    }

    public record EnemyData(UUID target) {
        public UUID getTarget() {
            return target;
        }
    }
}
