// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Access to a server ship's rigid body. Forces and torques are world-space and act on the current
 * tick; they are integrated at the end of it (see {@link ServerSubLevel}). Velocities are per second.
 */
public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    /** False once the ship has left its level. */
    public boolean isValid() {
        return !subLevel.isRemoved();
    }

    public double getMass() {
        return subLevel.getMass();
    }

    /** Inertia about the centre of mass in world axes. */
    public Matrix3d getInertiaTensor(Matrix3d dest) {
        return subLevel.getWorldInertia(dest);
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(subLevel.getLinearVelocity());
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(subLevel.getAngularVelocity());
    }

    public void applyForce(Vector3dc force) {
        subLevel.applyForce(force);
    }

    public void applyForceAtPoint(Vector3dc force, Vector3dc worldPoint) {
        subLevel.applyForceAtPoint(force, worldPoint);
    }

    public void applyTorque(Vector3dc torque) {
        subLevel.applyTorque(torque);
    }
}
