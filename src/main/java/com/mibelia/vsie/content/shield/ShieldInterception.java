/*
 * Solves a moving ray against a moving sphere by switching to the sphere's frame, so only relative
 * motion matters.
 */
package com.mibelia.vsie.content.shield;

import net.minecraft.world.phys.Vec3;

/** Where a projectile's step meets a shield sphere that moves during the same tick. */
public final class ShieldInterception {
    private ShieldInterception() {}

    /** point is where the projectile is when it reaches the sphere's surface. */
    public record Hit(Vec3 point) {}

    /**
     * The projectile goes from position to position + velocityPerTick while the sphere's centre
     * goes from center to center + centerMovement. Null unless the projectile enters the sphere
     * from outside during the step; one that starts inside (fired from within the shield) passes.
     */
    public static Hit findHit(Vec3 position, Vec3 velocityPerTick, Vec3 center, Vec3 centerMovement, double radius) {
        // Relative to the sphere, the projectile moves along offset + t * motion for t in [0, 1].
        Vec3 offset = position.subtract(center);
        Vec3 motion = velocityPerTick.subtract(centerMovement);
        // A negative `c` means the start is already inside, and zero relative motion can never
        // cross the surface.
        double c = offset.lengthSqr() - radius * radius;
        double a = motion.lengthSqr();
        if (c < 0.0 || a == 0.0) return null;
        double b = offset.dot(motion);
        double discriminant = b * b - a * c;
        // A non-negative `b` means the projectile is not approaching the centre; a negative
        // discriminant means the path misses the sphere.
        if (b >= 0.0 || discriminant < 0.0) return null;
        // The smaller root is the entry time. With offset (5,0,0), motion (-4,0,0) and radius 2,
        // this gives t = (20−8)/16 = 0.75.
        double t = (-b - Math.sqrt(discriminant)) / a;
        // The hit point follows the world velocity, not the relative motion, so it is a world
        // position.
        return t > 1.0 ? null : new Hit(position.add(velocityPerTick.scale(t)));
    }
}
