/*
 * Smoothing limits: the snap distance is max(48, 4 × speed), so speed 20 gives 80² = 6400.
 * Correction moves 18% of the error, clamped to ±max(0.45 × speed, 0.25).
 */
package com.mibelia.vsie.foundation.projectile;

public final class ProjectileVisualMath {
    private ProjectileVisualMath() {}

    public static double snapDistanceSquared(double speed) {
        double distance = Math.max(48.0, speed * 4.0);
        return distance * distance;
    }

    public static double correction(double error, double speed) {
        double limit = Math.max(speed * 0.45, 0.25);
        return Math.max(-limit, Math.min(limit, error * 0.18));
    }
}
