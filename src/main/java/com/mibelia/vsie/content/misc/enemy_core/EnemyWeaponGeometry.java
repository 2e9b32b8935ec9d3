package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Pure geometry helpers for enemy weapon projectiles. */
public final class EnemyWeaponGeometry {

    /** Ticks of motion a projectile's spawn point is advanced by. */
    public static final double SPAWN_ADVANCE_TICKS = 3.0;

    private EnemyWeaponGeometry() {}

    /** Velocity of a point on the structure, w x r + v, converted from per second to per tick. */
    public static Vector3d structurePointVelocity(
        final Vector3dc metersPerSecond,
        final Vector3dc angularRadiansPerSecond,
        final Vector3dc worldOffset
    ) {
        // Example: w = (0,1,0) rad/s and r = (1,0,0) give w x r = (0,0,-1). Adding v = (20,0,0)
        // gives (20,0,-1) m/s, which at 20 ticks per second is (1,0,-0.05) per tick.
        return new Vector3d(angularRadiansPerSecond).cross(worldOffset)
            .add(metersPerSecond)
            .mul(1.0 / 20.0);
    }

    /**
     * Keeps the fired direction and adds the inherited speed to the fired
     * speed. Returns zero when the fired velocity is too small or not finite.
     */
    public static Vector3d initialVelocity(
        final Vector3dc firedPerTick,
        final Vector3dc inheritedPerTick
    ) {
        // Only the inherited speed is added, not its direction. Fired (2,0,0) with an inherited
        // speed of 1 gives (3,0,0), even when the inherited motion points backward.
        final double firedSpeed = firedPerTick.length();
        final double inheritedSpeed = inheritedPerTick.length();
        if (firedSpeed > 1.0e-8 && Double.isFinite(firedSpeed) && Double.isFinite(inheritedSpeed)) {
            return new Vector3d(firedPerTick).mul((firedSpeed + inheritedSpeed) / firedSpeed);
        }
        return new Vector3d();
    }

    /**
     * Unit direction from the muzzle to the aim point, or null when the two
     * coincide or the result is not finite.
     */
    public static Vector3d aimedFiringDirection(final Vector3dc muzzle, final Vector3dc aim) {
        final var direction = new Vector3d(aim).sub(muzzle);
        // Rejects points closer than 1e-4.
        if (!direction.isFinite() || direction.lengthSquared() < 1.0e-8) {
            return null;
        }
        return direction.normalize();
    }

    /** Converts a world-space velocity into the structure's local, scaled frame. */
    public static Vector3d localMotion(
        final Vector3dc worldVelocity,
        final Quaterniondc orientation,
        final Vector3dc scale
    ) {
        // The rotation is undone first, then each axis is divided by its scale. A scale of 2
        // halves that component.
        return orientation.transformInverse(new Vector3d(worldVelocity))
            .mul(1.0 / scale.x(), 1.0 / scale.y(), 1.0 / scale.z());
    }

    /** Origin advanced by SPAWN_ADVANCE_TICKS ticks of the given velocity. */
    public static Vector3d advanceSpawn(final Vector3dc origin, final Vector3dc velocityPerTick) {
        // Example: origin (0,0,0) and velocity (0.5,0,0) give (1.5,0,0).
        return new Vector3d(origin).fma(SPAWN_ADVANCE_TICKS, velocityPerTick);
    }

    /**
     * Like the two-argument form, but if the advanced point is still within one
     * block of the bounds, advances far enough along the velocity to clear them.
     */
    public static Vector3d advanceSpawn(
        final Vector3dc origin,
        final Vector3dc velocityPerTick,
        final Vector3dc localMin,
        final Vector3dc localMax
    ) {
        final var advanced = advanceSpawn(origin, velocityPerTick);
        final double padding = 1.0;
        final boolean nearBounds = advanced.x >= localMin.x() - padding
            && advanced.x <= localMax.x() + padding
            && advanced.y >= localMin.y() - padding
            && advanced.y <= localMax.y() + padding
            && advanced.z >= localMin.z() - padding
            && advanced.z <= localMax.z() + padding;
        // The negated comparison also returns early for a NaN velocity length.
        if (!nearBounds || !(velocityPerTick.lengthSquared() > 1.0e-8)) {
            return advanced;
        }

        final double speed = velocityPerTick.length();
        final var forward = new Vector3d(velocityPerTick).div(speed);
        // Example: origin x = 0, max x = 4 and velocity (0.5,0,0). The advanced x of 1.5 lies
        // inside the padded bounds, required is 4 + 1.5 = 5.5, ticks = 11, and the spawn point is
        // x = 5.5.
        final double required = muzzleDistance(origin, forward, localMin, localMax, 0.0);
        final double ticks = Math.max(SPAWN_ADVANCE_TICKS, required / speed);
        // Reuses the advanced vector, restarting from origin.
        return advanced.set(origin).fma(ticks, velocityPerTick);
    }

    /**
     * Distance along forward at which the ray leaves the bounds, plus 1.5,
     * and never less than minimum.
     */
    public static double muzzleDistance(
        final Vector3dc localOrigin,
        final Vector3dc forward,
        final Vector3dc localMin,
        final Vector3dc localMax,
        final double minimum
    ) {
        // Takes, over the moving axes, the nearest face crossed along forward. An origin outside
        // the bounds can give a negative or short exit.
        double exit = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            final double direction = forward.get(axis);
            if (Math.abs(direction) < 1.0e-8) {
                continue;
            }

            final double edge = direction > 0.0 ? localMax.get(axis) : localMin.get(axis);
            exit = Math.min(exit, (edge - localOrigin.get(axis)) / direction);
        }
        // When no axis moves, exit stays infinite and only the 1.5 margin applies.
        if (!Double.isFinite(exit)) {
            return Math.max(minimum, 1.5);
        }
        // Example: origin x = 1, forward (1,0,0) and max x = 4 give an exit of 3, so the result is
        // 4.5.
        return Math.max(minimum, exit + 1.5);
    }
}
