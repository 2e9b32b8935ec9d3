/*
 * Fixes at construction the entry position and a horizontal unit side vector. Evasive strafe then
 * flies along that side at maxSpeed, and emergency brake pulls back toward the entry position.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Velocity helper for the evasive strafe and emergency brake maneuvers. */
public final class EnemyTacticalManeuver {
    private final Vector3d anchor;
    private final Vector3d lateral;

    public EnemyTacticalManeuver(final Vector3dc entryPosition, final Vector3dc towardCore, final boolean right) {
        this.anchor = new Vector3d(entryPosition);
        var forward = new Vector3d(towardCore);
        if (forward.lengthSquared() < 1.0E-8) forward.set(0, 0, 1);
        // The side is forward crossed with world up. When forward is vertical this is zero, so
        // forward crossed with the x axis is used instead; right chooses the sign.
        lateral = forward.cross(0, 1, 0, new Vector3d());
        if (lateral.lengthSquared() < 1.0E-8) lateral.set(forward).cross(1, 0, 0);
        lateral.normalize().mul(right ? 1 : -1);
    }

    public Vector3d desiredVelocity(
        final EnemySkill skill, final Vector3dc currentPosition, final double maxSpeed) {
        if (skill == EnemySkill.EVASIVE_STRAFE) return new Vector3d(lateral).mul(maxSpeed);
        if (skill != EnemySkill.EMERGENCY_BRAKE) throw new IllegalArgumentException("Not a tactical maneuver");
        // Damped pull back toward the original position, capped at maxSpeed.
        var correction = new Vector3d(anchor).sub(currentPosition).mul(0.12);
        // The correction is 12% of the offset: 10 blocks away gives 1.2. Beyond maxSpeed/0.12
        // blocks the correction is capped at maxSpeed.
        if (correction.lengthSquared() > maxSpeed * maxSpeed) correction.normalize().mul(maxSpeed);
        return correction;
    }
}
