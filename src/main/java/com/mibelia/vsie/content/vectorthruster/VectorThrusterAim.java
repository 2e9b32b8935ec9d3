/*
 * Works out how a gimballed nozzle should tilt to serve a ship's requested force and torque, and
 * how much of that request it can carry. solve brings the demand into the ship frame and adds a
 * force at the thruster's offset for the torque. It then maps the result into the installation
 * frame and turns the opposite direction into clamped roll and pitch. Degenerate or non-finite
 * input gives the zero Aim, but installationBasis throws for a non-axial normal.
 */
package com.mibelia.vsie.content.vectorthruster;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class VectorThrusterAim {
    private static final double EPSILON = 1.0e-12D;

    public record Angles(double roll, double pitch) {}
    public record Aim(Angles angles, double projectedDemand) {}

    private static final Aim NEUTRAL = new Aim(new Angles(0.0D, 0.0D), 0.0D);

    private VectorThrusterAim() {
    }

    public static Aim solve(
            Vector3dc netForceWorld,
            Vector3dc netTorqueWorld,
            Vector3dc thrusterWorldOffset,
            Quaterniondc shipRotation,
            Vector3dc shipScale,
            Matrix3dc installationBasis
    ) {
        if (!finite(thrusterWorldOffset) || !finite(shipScale)
                || shipScale.x() <= 0.0D || shipScale.y() <= 0.0D
                || shipScale.z() <= 0.0D) {
            return NEUTRAL;
        }

        if (shipRotation == null || !Double.isFinite(shipRotation.lengthSquared())
                || shipRotation.lengthSquared() < EPSILON) {
            return NEUTRAL;
        }
        // The normalized conjugate is the inverse rotation, taking world vectors into the ship
        // frame; copyFinite turns a null or non-finite force or torque into zero.
        Quaterniond inverse = new Quaterniond(shipRotation).normalize().conjugate();

        Vector3d demand = inverse.transform(copyFinite(netForceWorld));
        Vector3d torque = inverse.transform(copyFinite(netTorqueWorld));
        Vector3d offset = new Vector3d(thrusterWorldOffset).mul(shipScale);
        double arm = offset.lengthSquared();
        // For example, offset (1,0,0) and torque (0,0,2) give (0,2,0), and r x F gives back
        // (0,0,2); torque along the offset cannot come from a force there, so it drops out.
        if (Double.isFinite(arm) && arm > EPSILON) {
            // Force at the offset that produces the requested torque: (torque x r) / |r|^2
            demand.add(torque.cross(offset).div(arm));
        }
        if (!finite(demand) || demand.lengthSquared() <= EPSILON) {
            return NEUTRAL;
        }

        // Undoes the scale, then applies the transpose, which inverts the orthonormal basis.
        Vector3d localDemand = new Matrix3d(installationBasis).transpose().transform(
                new Vector3d(demand).mul(
                        1.0D / shipScale.x(),
                        1.0D / shipScale.y(),
                        1.0D / shipScale.z()
                )
        );
        // The nozzle points against the force it makes, so angles are solved for the negated
        // demand; reaction is the thrust those clamped angles really give.
        double[] angles = nozzleAngles(localDemand.negate());
        Vector3d reaction = new Matrix3d(installationBasis).transform(
                nozzleDirection(angles[0], angles[1]).negate()
        ).mul(shipScale);
        if (!finite(reaction) || reaction.lengthSquared() <= EPSILON) {
            return NEUTRAL;
        }

        // Only the demand along the real thrust can be served, and a thruster cannot pull, so a
        // projection of zero or less gives NEUTRAL.
        double projected = demand.dot(reaction.normalize());
        if (!Double.isFinite(projected) || projected <= 0.0D) {
            return NEUTRAL;
        }
        return new Aim(new Angles(angles[0], angles[1]), projected);
    }

    /**
     * At zero angles the nozzle points along local -Y, roll swings it in the X-Y plane, and pitch
     * tilts it toward +Z; roll 30 degrees with pitch 0 gives the unit vector (-0.5, -0.866, 0).
     */
    public static Vector3d nozzleDirection(double roll, double pitch) {
        roll = VectorThrusterLimits.clampAngle(roll);
        pitch = VectorThrusterLimits.clampAngle(pitch);
        double horizontal = Math.cos(pitch);
        return new Vector3d(
                -Math.sin(roll) * horizontal,
                -Math.cos(roll) * horizontal,
                Math.sin(pitch)
        );
    }

    private static boolean finite(Vector3dc vector) {
        return vector != null && Double.isFinite(vector.x())
                && Double.isFinite(vector.y()) && Double.isFinite(vector.z());
    }

    private static Vector3d copyFinite(Vector3dc vector) {
        return finite(vector) ? new Vector3d(vector) : new Vector3d();
    }

    /**
     * Each basis is orthonormal and maps the rest direction, local -Y, onto the given normal; Y is
     * checked first, then X, then Z.
     */
    public static Matrix3d installationBasis(int normalX, int normalY, int normalZ) {
        if (normalY == -1) {
            return new Matrix3d();
        }
        if (normalY == 1) {
            return new Matrix3d(
                    -1.0D, 0.0D, 0.0D,
                    0.0D, -1.0D, 0.0D,
                    0.0D, 0.0D, 1.0D
            );
        }
        if (normalX == 1) {
            return new Matrix3d(
                    0.0D, 1.0D, 0.0D,
                    -1.0D, 0.0D, 0.0D,
                    0.0D, 0.0D, 1.0D
            );
        }
        if (normalX == -1) {
            return new Matrix3d(
                    0.0D, -1.0D, 0.0D,
                    1.0D, 0.0D, 0.0D,
                    0.0D, 0.0D, 1.0D
            );
        }
        if (normalZ == 1) {
            return new Matrix3d(
                    1.0D, 0.0D, 0.0D,
                    0.0D, 0.0D, -1.0D,
                    0.0D, 1.0D, 0.0D
            );
        }
        if (normalZ == -1) {
            return new Matrix3d(
                    1.0D, 0.0D, 0.0D,
                    0.0D, 0.0D, 1.0D,
                    0.0D, -1.0D, 0.0D
            );
        }
        throw new IllegalArgumentException("Expected an axial block facing");
    }

    /**
     * Inverts nozzleDirection at any length, since atan2 ignores scale: (-0.5, -0.866, 0) gives
     * roll 30 degrees and pitch 0. Roll and pitch are clamped separately.
     */
    public static double[] nozzleAngles(Vector3d localDirection) {
        if (!Double.isFinite(localDirection.x)
                || !Double.isFinite(localDirection.y)
                || !Double.isFinite(localDirection.z)
                || localDirection.lengthSquared() < EPSILON) {
            return new double[]{0.0D, 0.0D};
        }
        double roll = Math.atan2(-localDirection.x, -localDirection.y);
        double pitch = Math.atan2(
                localDirection.z,
                Math.hypot(localDirection.x, localDirection.y)
        );
        return new double[]{
                VectorThrusterLimits.clampAngle(roll),
                VectorThrusterLimits.clampAngle(pitch)
        };
    }
}
