/*
 * Guides a managed missile flight toward its target ship one tick at a time. `guideManaged` either
 * returns the detonation point or rewrites the flight's velocity with the same speed but a heading
 * turned toward the target. Missing, removed or unresolved targets leave the velocity untouched.
 * Subclasses may override the client sound hook, which does nothing by default.
 */
package com.mibelia.vsie.content.missile;

import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.foundation.projectile.CachedFlightProjectile;
import com.mibelia.vsie.foundation.projectile.ManagedProjectile;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Base of guided missiles. While the flight is managed, it steers toward the centre of mass of its
 * target ship, turning at most turnRate degrees a tick, and fuses once that point is within this
 * tick's reach.
 */
public abstract class AbstractMissileEntity extends Entity implements CachedFlightProjectile {
    protected AbstractMissileEntity(EntityType<? extends AbstractMissileEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the flight's velocity toward its target; a non-null result is where the missile detonates. */
    @Nullable
    public static Vec3 guideManaged(ManagedProjectile flight) {
        if (flight.targetShip == null) return null;
        ServerSubLevel target = SubLevelContainer.getContainer(flight.level).getSubLevel(flight.targetShip);
        Vec3 aim = target == null || target.isRemoved() ? null : ServerShipUtils.getCenterOfMassWorld(target);
        if (aim == null) return null;
        Vec3 toTarget = aim.subtract(flight.position);
        double speed = flight.velocity.length();
        // Detonates when the aim point is within one step plus the blast radius. For example,
        // speed 2 and radius 0.5 fuse at a distance of 2.4.
        if (toTarget.length() <= speed + flight.radius) return aim;
        // A stopped flight has no heading to turn, so it coasts without guidance.
        if (speed < 1.0e-9) return null;
        Vector3d heading = new Vector3d(flight.velocity.x, flight.velocity.y, flight.velocity.z).div(speed);
        Vector3d wanted = new Vector3d(toTarget.x, toTarget.y, toTarget.z).normalize();
        // Clamping guards `acos` against dot products drifting just past ±1 from rounding.
        double angle = Math.acos(Mth.clamp(heading.dot(wanted), -1.0, 1.0));
        double limit = Math.toRadians(Math.max(0.0, flight.turnRate));
        // Within the turn limit it snaps straight onto the target line; otherwise it rotates by
        // exactly the limit. For example, with a 30° error and a turn rate of 5, it turns 5°.
        if (angle <= limit) heading.set(wanted);
        else {
            Vector3d axis = heading.cross(wanted, new Vector3d());
            // Straight away from the target any perpendicular axis will do.
            if (axis.lengthSquared() < 1.0e-12) heading.cross(Math.abs(heading.y) < 0.9 ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0), axis);
            // Rotating about heading×wanted turns the heading toward the target in the plane
            // containing both directions.
            new Quaterniond().rotateAxis(limit, axis.normalize()).transform(heading);
        }
        // Only the direction changes; the speed is restored, so guidance never speeds up or slows
        // down the flight.
        flight.velocity = new Vec3(heading.x * speed, heading.y * speed, heading.z * speed);
        return null;
    }

    /** Called on the client each tick the missile's model is shown; missiles with an engine sound play it here. */
    public void managedClientSound() {
    }
}
