package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Tracks distance travelled during a strafing run to decide when to turn away. */
public final class EnemyAttackRun {
    private final double initialDistance, clearance;
    private final Vector3d previousPosition;
    private double traveled;

    public EnemyAttackRun(Vector3dc position, double initialDistance, double clearance) {
        // Copied so later changes to the caller's vector do not move the start point.
        this.previousPosition = new Vector3d(position);
        this.initialDistance = initialDistance;
        this.clearance = clearance;
    }

    /**
     * Matches the target's velocity and, once aligned, adds full speed
     * along the attack direction.
     */
    public static Vector3d approachVelocity(Vector3dc targetVelocity, Vector3dc attackDirection,
        double maxSpeed, boolean aligned) {
        // When not aligned, the result is just the target's velocity.
        return new Vector3d(targetVelocity).fma(aligned ? maxSpeed : 0.0, attackDirection);
    }

    /**
     * True once the run is within the turn distance or has travelled half
     * of the initial distance. Travelled distance only accumulates.
     */
    public boolean shouldRetreat(Vector3dc position, double currentDistance) {
        // Mutates state, so call it once per tick. It sums path length, not straight-line
        // displacement.
        traveled += previousPosition.distance(position);
        previousPosition.set(position);
        // For example, initial distance 40 and clearance 10 turn away at distance 20 or less, or
        // after travelling 20.
        return currentDistance <= Math.max(initialDistance * 0.5, clearance)
            || traveled >= initialDistance * 0.5;
    }

    public double initialDistance() { return initialDistance; }
    public double traveled() { return traveled; }

    public double turnDistance() {
        return Math.max(initialDistance * 0.5, clearance);
    }

    /** Permits a shot only while the run has not yet reached its turn point. */
    public boolean permitsShot(Vector3dc position, double currentDistance) {
        // Read-only. It counts the step to the current position, so it is false exactly when
        // shouldRetreat would be true at the same position.
        return currentDistance > Math.max(initialDistance * 0.5, clearance)
            && traveled + previousPosition.distance(position) < initialDistance * 0.5;
    }
}
