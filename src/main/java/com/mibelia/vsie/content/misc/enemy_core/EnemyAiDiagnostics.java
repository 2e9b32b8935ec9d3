/*
 * Labels ship motion for telemetry and reports AI state changes. observe remembers the last State
 * and the tick it began, and returns a Transition only when a new snapshot differs, carrying how
 * long the old state lasted.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3dc;

/** Telemetry snapshots and state transition detection for the enemy AI. */
public final class EnemyAiDiagnostics {
    @Nullable private State previous;
    private long sinceTick;

    public record State(String host, String target, String movement, String travel, String phase, String skill,
        String firing, String reason, String obstacle) {}

    public record Transition(@Nullable State previous, State current, long previousStateTicks) {
        public @Nullable State previous() { return previous; }
    }

    /**
     * Checks run in order. Speed under 0.25 gives STOPPED. A velocity at a cosine below -0.05 to a
     * nonzero request gives REVERSING. With no usable target direction the result is COASTING.
     * Otherwise the closing speed decides: above 0.25 is CLOSING, below -0.25 is OPENING, and
     * anything between is LATERAL. Example: velocity (1,0,0) toward target (0,0,2) gives a closing
     * speed of 0, so LATERAL.
     */
    public static String travelState(Vector3dc velocity, Vector3dc requested, @Nullable Vector3dc towardTarget) {
        double speed = velocity.length();
        if (speed < 0.25) return "STOPPED";
        if (requested.lengthSquared() > 1.0E-8 && velocity.dot(requested) < -0.05 * speed * requested.length()) return "REVERSING";
        if (towardTarget == null || towardTarget.lengthSquared() < 1.0E-8) return "COASTING";
        double closingSpeed = velocity.dot(towardTarget) / towardTarget.length();
        return closingSpeed > 0.25 ? "CLOSING" : closingSpeed < -0.25 ? "OPENING" : "LATERAL";
    }

    public @Nullable Transition observe(State current, long gameTick) {
        if (current.equals(previous)) return null;
        // The first observation has no previous state and reports 0 ticks; Math.max keeps the
        // duration non-negative if gameTick falls below sinceTick.
        Transition transition = new Transition(previous, current, previous == null ? 0L : Math.max(0L, gameTick - sinceTick));
        previous = current;
        sinceTick = gameTick;
        return transition;
    }
}
