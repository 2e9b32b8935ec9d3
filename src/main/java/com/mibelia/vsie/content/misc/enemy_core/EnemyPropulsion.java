/*
 * Gives the intact-to-total thruster ratio and caps how far a velocity may move toward a requested
 * one in one step.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Thruster fraction and acceleration-bounded velocity changes. */
public final class EnemyPropulsion {
    public static final int MAX_CONFIGURED_THRUSTERS = Integer.MAX_VALUE;

    private EnemyPropulsion() {}
    public static double fraction(final int intact, final int total) {
        // Non-positive counts yield 0, and intact above total is capped at 1: 3 of 4 gives 0.75, 5
        // of 4 gives 1.
        return total <= 0 || intact <= 0 ? 0 : Math.min(1, intact / (double) total);
    }

    /** Returns only the velocity change permitted within the given time. */
    public static Vector3d boundedDelta(
        final Vector3dc current, final Vector3dc requested, final double maxAcceleration, final double dt) {
        // The negated test also returns zero for NaN inputs. With maxAcceleration 10 and dt 0.05,
        // a gap of 2.0 is cut to 0.5.
        if (!(maxAcceleration > 0 && dt > 0)) return new Vector3d();
        final var delta = new Vector3d(requested).sub(current);
        final double limit = Math.max(0, maxAcceleration) * Math.max(0, dt);
        final double length = delta.length();
        if (length > limit) delta.mul(limit / length);
        return delta;
    }
}
