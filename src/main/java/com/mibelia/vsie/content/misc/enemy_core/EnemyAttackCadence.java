package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3dc;

/** Enforces the pause after an orbit before an attack may begin. */
public final class EnemyAttackCadence {
    public static final int ORBIT_TICKS = 60;
    /**
     * Starts at the full pause, so even the first attack waits ORBIT_TICKS ticks.
     */
    private int remaining = ORBIT_TICKS;

    public void tick() {
        if (remaining > 0) --remaining;
    }

    public void beginOrbit() { remaining = ORBIT_TICKS; }

    /** An attack needs the orbit pause to have elapsed and a ready weapon. */
    public boolean canBeginAttack(boolean hasReadyWeapon) {
        return remaining == 0 && hasReadyWeapon;
    }

    public static boolean orbitVelocitySettled(Vector3dc actual, Vector3dc desired, double pathSpeed) {
        // The tolerance is a quarter of the path speed but at least 1. For example, speed 8 gives
        // 2. It is compared squared.
        double tolerance = Math.max(1.0, pathSpeed * 0.25);
        return actual.distanceSquared(desired) <= tolerance * tolerance;
    }

    public int remainingTicks() { return remaining; }
}
