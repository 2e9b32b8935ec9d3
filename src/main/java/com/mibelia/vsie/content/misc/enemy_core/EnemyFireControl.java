package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Small client-independent attitude helpers for aiming. */
public final class EnemyFireControl {
    private EnemyFireControl() {}
    /** Rotation vector (axis times angle) from the current frame to the target frame. */
    public static Vector3d orientationError(
        final Vector3dc currentForward, final Vector3dc currentUp, final Vector3dc targetForward, final Vector3dc targetUp) {
        // Create explicit frames with columns right, up, forward. Invert the current one before comparing.
        final var currentRight = new Vector3d(currentUp).cross(currentForward).normalize();
        // Right is up × forward. The frames assume unit, mutually perpendicular forward and up
        // vectors; nothing here normalizes up.
        final var targetRight = new Vector3d(targetUp).cross(targetForward).normalize();
        final var currentFrame = new Matrix3d().setColumn(0, currentRight).setColumn(1, currentUp).setColumn(2, currentForward);
        final var targetFrame = new Matrix3d().setColumn(0, targetRight).setColumn(1, targetUp).setColumn(2, targetForward);
        // For an orthonormal frame the transpose is the inverse, so this product rotates the
        // current frame onto the target.
        final var error = new Quaterniond().setFromNormalized(targetFrame.mul(currentFrame.transpose())).normalize();
        // q and -q are the same rotation. Keeping w ≥ 0 picks the short way round, at most 180°.
        if (error.w < 0.0) error.set(-error.x, -error.y, -error.z, -error.w);
        final double vectorLength = Math.sqrt(error.x * error.x + error.y * error.y + error.z * error.z);
        final double angle = vectorLength < 1.0E-8 ? 2.0 : 2.0 * Math.atan2(vectorLength, error.w);
        // Near identity angle / vectorLength tends to 2.
        final double scale = vectorLength < 1.0E-8 ? 2.0 : angle / vectorLength;
        // A 90° turn about y gives (0, π/2, 0).
        return new Vector3d(error.x, error.y, error.z).mul(scale);
    }

    public static Vector3d trackingUp(final Vector3dc currentForward, final Vector3dc currentUp,
        final Vector3dc targetForward) {
        // Move the current up vector with the shortest current-to-target forward arc.
        final var rotation = new Quaterniond().rotationTo(currentForward, targetForward);
        return upDirection(targetForward, rotation.transform(new Vector3d(currentUp)), currentUp);
    }

    /** Projects preferred onto the plane perpendicular to forward, falling back to nearby, then a world axis. */
    public static Vector3d upDirection(
        final Vector3dc forward, final Vector3dc preferred, final Vector3dc nearby) {
        // Removes the forward component, p - (p·f)f. This assumes forward has unit length.
        final var projected = new Vector3d(preferred).fma(-preferred.dot(forward), forward);
        if (projected.lengthSquared() < 1.0E-8) projected.set(nearby).fma(-nearby.dot(forward), forward);
        if (projected.lengthSquared() < 1.0E-8) {
            // Uses world up unless forward is within about 26° of vertical (|y| ≥ 0.9). In that
            // case the x axis avoids projecting a near-parallel vector.
            projected.set(Math.abs(forward.y()) < 0.9 ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0));
            projected.fma(-projected.dot(forward), forward);
        }
        return projected.normalize();
    }

    /** Cosine of the forward alignment needed within ±3 m at distance, between a 3° and an 8° half-cone. */
    public static double requiredAlignment(final double targetDistance) {
        // The half-angle is atan(3 / distance), with distance floored at 1 m. At 30 m that is
        // 5.7°, cosine about 0.995. Below about 21 m it clamps to 8°, and beyond about 57 m it
        // clamps to 3°.
        final double angle = Math.max(3.0, Math.min(8.0, Math.toDegrees(Math.atan2(3.0, Math.max(1.0, targetDistance)))));
        return Math.cos(Math.toRadians(angle));
    }
}
