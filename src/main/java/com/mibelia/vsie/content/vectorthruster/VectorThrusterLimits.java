/*
 * Caps nozzle roll and pitch at ±30 degrees, held in radians; clampAngle turns a non-finite angle
 * into 0, and 0.6 becomes about 0.524.
 */
package com.mibelia.vsie.content.vectorthruster;

public final class VectorThrusterLimits {
    public static final float MAX_ANGLE_DEGREES = 30.0F;
    public static final double MAX_ANGLE_RADIANS =
            Math.toRadians(MAX_ANGLE_DEGREES);

    private VectorThrusterLimits() {
    }

    public static double clampAngle(double angle) {
        if (!Double.isFinite(angle)) {
            return 0.0D;
        }
        return Math.max(-MAX_ANGLE_RADIANS, Math.min(MAX_ANGLE_RADIANS, angle));
    }
}
