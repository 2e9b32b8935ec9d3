package com.mibelia.vsie.content.misc.enemy_core;

import java.util.List;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import org.jetbrains.annotations.Nullable;

/** Chooses one target among occupants, preferring seated ones. */
public final class EnemyRearTargetSelector {
    private EnemyRearTargetSelector() {}

    /**
     * Keeps the current target if it is still a candidate; otherwise picks uniformly from seated
     * occupants, or from all occupants if none are seated.
     */
    @Nullable
    public static <T> T choose(
        final List<T> occupants, final Predicate<T> pilot, final @Nullable T current,
        final RandomGenerator random) {
        final var pilots = occupants.stream().filter(pilot).toList();
        // Falls back to every occupant when no one is seated.
        final var candidates = pilots.isEmpty() ? occupants : pilots;
        // An unseated current target is dropped once someone is seated. An empty list yields null.
        if (current != null && candidates.contains(current)) return current;
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }
}
