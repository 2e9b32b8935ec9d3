/*
 * Turns a desired velocity into a bounded change to the current one. forwardFlightVelocity
 * restricts motion to the core's facing. The velocityChange overloads clamp the target to
 * maxSpeed, blend toward it and cap the step. clampMagnitude scales its argument in place, so
 * callers pass fresh copies.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Pure clamping math for enemy core motion. */
public final class EnemyCoreMotionLimits {
    private static final double LINEAR_RESPONSE = 0.28;

    private EnemyCoreMotionLimits() {}
    public static Vector3d forwardFlightVelocity(
        final Vector3dc coreForward, final Vector3dc desired, final double maxSpeed) {
        // A near-zero vector would give NaN after normalize or divide, so a zero velocity is
        // returned instead.
        if (coreForward.lengthSquared() < 1.0E-12 || desired.lengthSquared() < 1.0E-12) return new Vector3d();
        final var forward = new Vector3d(coreForward).normalize();
        final double speed = Math.min(maxSpeed, desired.length());
        // alignment is the cosine between forward and desired, clamped to [0,1]. A desired
        // velocity of length 10 at 60° off forward with maxSpeed 8 gives 8*0.5 = 4 along forward.
        // Anything pointing behind gives zero.
        final double alignment = Math.max(0, Math.min(1, forward.dot(desired) / desired.length()));
        return forward.mul(speed * alignment);
    }

    public static Vector3d velocityChange(final Vector3dc current, final Vector3dc desired, final double maxSpeed,
        final double maxAcceleration, final double dt) {
        var target = clampMagnitude(new Vector3d(desired), maxSpeed);
        // Above maxSpeed, the target becomes the current velocity scaled to maxSpeed and the full
        // gap is taken, so the step only slows the core. Otherwise only 28% of the gap is taken.
        final boolean overSpeed = current.lengthSquared() > maxSpeed * maxSpeed;
        if (overSpeed) {
            target = clampMagnitude(new Vector3d(current), maxSpeed); // never steer toward faster velocity
        }
        final var delta = target.sub(current);
        if (!overSpeed) delta.mul(LINEAR_RESPONSE);
        // For current 0, desired 10 and maxSpeed 10, the delta is 2.8; with maxAcceleration 20 and
        // dt 0.05 the cap is 1.0, so 1.0 is returned.
        return clampMagnitude(delta, maxAcceleration * dt);
    }

    /** While attacking, blends toward the target velocity without the acceleration limit. */
    public static Vector3d velocityChange(
        final Vector3dc current, final Vector3dc desired, final double maxSpeed, final double maxAcceleration,
        final double dt, final boolean attack) {
        if (!attack) return velocityChange(current, desired, maxSpeed, maxAcceleration, dt);
        final var target = clampMagnitude(new Vector3d(desired), maxSpeed);
        final var carried = new Vector3d(current).lerp(target, LINEAR_RESPONSE);
        // The result is a change, not a velocity: adding it to current yields the blended velocity
        // clamped to maxSpeed.
        return clampMagnitude(carried, maxSpeed).sub(current);
    }

    private static Vector3d clampMagnitude(final Vector3d vector, final double maxLength) {
        final double length = vector.length();
        if (length > maxLength) vector.mul(maxLength / length);
        return vector;
    }
}
