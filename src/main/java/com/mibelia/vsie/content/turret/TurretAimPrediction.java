package com.mibelia.vsie.content.turret;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Turret aiming math: target lead prediction and barrel alignment checks. */
public final class TurretAimPrediction {
    // Upper bound on how many ticks ahead a target's motion is extrapolated.
    private static final double MAX_LEAD_TICKS = 300.0;

    private TurretAimPrediction() {
    }

    public static Vector3d entityVelocity(Vector3dc velocity, boolean onGround) {
        // Grounded entities get no vertical lead.
        return new Vector3d(velocity.x(), onGround ? 0.0 : velocity.y(), velocity.z());
    }

    /**
     * Returns false for non-finite or near-zero vectors, so a turret on its target or with no look
     * direction never counts as aligned.
     */
    public static boolean isAligned(Vector3dc turretInPlotSpace, Vector3dc target, Vector3dc turretLookInPlotSpace) {
        Vector3d toTarget = new Vector3d(target).sub(turretInPlotSpace);
        if (!toTarget.isFinite() || !turretLookInPlotSpace.isFinite()
                || toTarget.lengthSquared() < 1e-12
                || turretLookInPlotSpace.lengthSquared() < 1e-12) {
            return false;
        }
        // Tolerance is the smaller of 1 degree and the angle a 0.15 block radius spans at the target's distance.
        double targetWidth = Math.min(Math.toRadians(1.0), Math.atan2(0.15, toTarget.length()));
        // At 20 blocks atan2(0.15, 20) is about 0.43 degrees, which is below the 1 degree cap. The
        // two limits meet near 8.6 blocks.
        double minimumDot = Math.cos(targetWidth);
        return toTarget.normalize().dot(new Vector3d(turretLookInPlotSpace).normalize()) >= minimumDot;
    }

    public static Vector3d predict(
            Vector3dc turretInPlotSpace,
            Vector3dc targetInPlotSpace,
            Vector3dc targetVelocityInPlotSpace,
            double muzzleSpeedBlocksPerTick,
            double muzzleForwardOffset
    ) {
        Vector3d toTarget = new Vector3d(targetInPlotSpace).sub(turretInPlotSpace);
        double interceptTicks = interceptTime(
                toTarget,
                targetVelocityInPlotSpace,
                muzzleSpeedBlocksPerTick,
                muzzleForwardOffset);
        // Zero means no intercept was found, so the turret aims at the current position.
        if (interceptTicks == 0.0) {
            return new Vector3d(targetInPlotSpace);
        }
        return new Vector3d(targetInPlotSpace).fma(Math.min(interceptTicks, MAX_LEAD_TICKS), targetVelocityInPlotSpace);
    }

    /**
     * Returns the earliest positive time at which a projectile of the given speed, starting the muzzle
     * offset ahead of the origin, can reach the moving target, or 0 if there is none.
     */
    public static double interceptTime(
            Vector3dc origin,
            Vector3dc velocity,
            double speed,
            double muzzleForwardOffset
    ) {
        if (!origin.isFinite() || !velocity.isFinite() || !Double.isFinite(speed)
                || speed <= 0.0 || !Double.isFinite(muzzleForwardOffset)) {
            return 0.0;
        }
        // Solves |origin + velocity*t| = d + speed*t, with d the muzzle offset clamped to >= 0.
        // Squaring gives a*t^2 + b*t + c = 0. Example: a stationary target 10 away at speed 2
        // gives a=-4, b=0, c=100, roots 5 and -5, so 5 ticks.
        double crossingPoint = Math.max(0.0, muzzleForwardOffset);
        double a = velocity.lengthSquared() - speed * speed;
        double b = 2.0 * (origin.dot(velocity) - speed * crossingPoint);
        double c = origin.lengthSquared() - crossingPoint * crossingPoint;
        if (c <= 0.0) {
            // Target is already within the muzzle offset.
            return 0.0;
        }
        // a is taken as zero relative to the speeds, and the equation becomes linear. If b is also
        // zero, -c/b is infinite and positiveTime returns 0.
        double scale = Math.max(1.0, velocity.lengthSquared() + speed * speed);
        if (Math.abs(a) <= 1e-10 * scale) {
            return positiveTime(-c / b);
        }
        double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0.0 || !Double.isFinite(discriminant)) {
            return 0.0;
        }
        // This form avoids subtracting nearly equal numbers. The roots are q/a and c/q, and a root
        // of 0 means it was not positive.
        double q = -0.5 * (b + Math.copySign(Math.sqrt(discriminant), b));
        double first = positiveTime(q / a);
        double second = positiveTime(c / q);
        if (first == 0.0) return second;
        if (second == 0.0) return first;
        return Math.min(first, second);
    }

    private static double positiveTime(double candidate) {
        return Double.isFinite(candidate) && candidate > 0.0 ? candidate : 0.0;
    }
}
