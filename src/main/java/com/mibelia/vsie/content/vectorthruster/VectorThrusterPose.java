/*
 * Eases a nozzle toward a target roll and pitch over game time, keeping state between calls. The
 * quaternion carries local -Y onto the current nozzle direction and on each sample is stepped
 * toward the target at a capped angular speed.
 */
package com.mibelia.vsie.content.vectorthruster;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class VectorThrusterPose {
    public static final double SPEED_RADIANS_PER_SECOND = Math.toRadians(270.0D);

    private final Quaterniond rotation = new Quaterniond();
    private VectorThrusterAim.Angles angles = new VectorThrusterAim.Angles(0.0D, 0.0D);
    private double lastTime = Double.NaN;

    /**
     * NaN lastTime makes the next sample snap straight to the target.
     */
    public void reset() {
        lastTime = Double.NaN;
    }

    public VectorThrusterAim.Angles angles() {
        return angles;
    }

    public VectorThrusterAim.Angles sample(double targetRoll, double targetPitch, double gameTicks) {
        targetRoll = VectorThrusterLimits.clampAngle(targetRoll);
        targetPitch = VectorThrusterLimits.clampAngle(targetPitch);
        if (!Double.isFinite(gameTicks)) {
            return angles;
        }

        Vector3d target = VectorThrusterAim.nozzleDirection(targetRoll, targetPitch);
        if (Double.isNaN(lastTime)) {
            rotation.rotationTo(0.0D, -1.0D, 0.0D, target.x, target.y, target.z);
            angles = new VectorThrusterAim.Angles(targetRoll, targetPitch);
            lastTime = gameTicks;
            return angles;
        }

        if (gameTicks <= lastTime) {
            return angles;
        }

        // At 20 ticks a second, one tick allows 270 × 0.05 = 13.5 degrees, so a 27-degree gap
        // gives a slerp fraction of 0.5; abs of the dot treats q and -q as one rotation.
        double elapsed = (gameTicks - lastTime) / 20.0D;
        lastTime = gameTicks;

        Quaterniond desired = new Quaterniond().rotationTo(0.0D, -1.0D, 0.0D, target.x, target.y, target.z);
        double angle = 2.0D * Math.acos(Math.min(
                1.0D,
                Math.abs(rotation.dot(desired))
        ));
        if (angle > 1.0e-12D) {
            rotation.slerp(desired, Math.min(1.0D, SPEED_RADIANS_PER_SECOND * elapsed / angle)).normalize();
        } else {
            rotation.set(desired);
        }

        Vector3d direction = rotation.transform(new Vector3d(0.0D, -1.0D, 0.0D));
        double[] limited = VectorThrusterAim.nozzleAngles(direction);
        Vector3d clamped = VectorThrusterAim.nozzleDirection(limited[0], limited[1]);
        // If the step left the angle limits, the rotation is rebuilt from the clamped direction so
        // the next step starts inside them.
        if (direction.distanceSquared(clamped) > 1.0e-20D) {
            rotation.rotationTo(0.0D, -1.0D, 0.0D, clamped.x, clamped.y, clamped.z);
        }
        angles = new VectorThrusterAim.Angles(limited[0], limited[1]);
        return angles;
    }
}
