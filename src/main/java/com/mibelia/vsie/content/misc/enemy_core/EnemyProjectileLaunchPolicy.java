/*
 * Builds a target filter that ignores whatever the existing predicate ignores. During a
 * projectile's first 20 ticks it also ignores any target whose ship id equals the launching ship's
 * id.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/** Decides which ships a freshly launched projectile ignores. */
public final class EnemyProjectileLaunchPolicy {
    public static final int PROTECTION_TICKS = 20;

    private EnemyProjectileLaunchPolicy() {}
    /**
     * Ages 0 through 19 are protected; negative ages are not.
     */
    public static boolean protectedAge(final int age) { return age >= 0 && age < PROTECTION_TICKS; }

    public static <T> Predicate<T> ignoredShips(
        final UUID source, final int ageTicks, final Function<T, UUID> ship, final Predicate<T> existing) {
        return target -> (existing != null && existing.test(target))
            || (source != null && protectedAge(ageTicks) && source.equals(ship.apply(target)));
    }
}
