/*
 * Computes a 0 to 1 throttle for one thruster from how well its thrust axis lines up with the
 * requested net force and with the torque it can make at its offset; the two parts are added and
 * clamped.
 */
package com.mibelia.vsie.content.vectorthruster;

import org.joml.Matrix3dc;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class VectorThrusterThrottle {
    private VectorThrusterThrottle() {
    }

    public static double calculate(
            Vector3dc netForceWorld,
            Vector3dc netTorqueWorld,
            Vector3dc thrusterWorldOffset,
            Quaterniondc shipRotation,
            Vector3dc shipScale,
            Matrix3dc installationBasis,
            double selfMaxInvolvedForce,
            double totalMaxInvolvedForce,
            double torqueWeight
    ) {
        // A non-finite max, or NaN, falls back to the thruster's own maximum.
        double force = Math.max(selfMaxInvolvedForce, totalMaxInvolvedForce);
        if (!Double.isFinite(force)) {
            force = selfMaxInvolvedForce;
        }

        // The basis's second column is where local +Y, the thrust at rest, goes; scaled and
        // rotated, it is the world thrust axis.
        Vector3d axis = shipRotation.transform(new Vector3d(
                installationBasis.m10(),
                installationBasis.m11(),
                installationBasis.m12()
        ).mul(shipScale));
        if (!finite(axis) || axis.lengthSquared() < 1.0e-12D) {
            return 0.0D;
        }
        axis.normalize();

        double linearInfluence = 0.0D;
        if (finite(netForceWorld) && netForceWorld.lengthSquared() > 1.0e-12D && force > 1.0e-6D) {
            double forceLength = netForceWorld.length();
            // This is the cosine to the force, clipped at 0, times the share of the force scale:
            // 50 along the axis with a scale of 100 gives 0.5.
            linearInfluence = Math.max(0.0D, axis.dot(netForceWorld) / forceLength)
                    * Math.min(1.0D, forceLength / force);
        }

        // offset × axis is the torque a push along the axis makes; its cosine with the requested
        // torque, clipped at 0, is scaled by torqueWeight clamped to [0, 1].
        Vector3d leverAxis = shipRotation.transform(new Vector3d(thrusterWorldOffset).mul(shipScale)).cross(axis);
        double torqueInfluence = 0.0D;
        if (finite(leverAxis) && leverAxis.lengthSquared() > 1.0e-12D
                && finite(netTorqueWorld) && netTorqueWorld.lengthSquared() > 1.0e-12D) {
            Vector3d torqueDirection = new Vector3d(netTorqueWorld).normalize();
            torqueInfluence = Math.max(0.0D, leverAxis.normalize().dot(torqueDirection))
                    * clamp(torqueWeight);
        }
        return clamp(linearInfluence + torqueInfluence);
    }

    private static boolean finite(Vector3dc vector) {
        return vector != null && Double.isFinite(vector.x())
                && Double.isFinite(vector.y()) && Double.isFinite(vector.z());
    }

    /**
     * Non-finite values become 0, and other values are clamped to [0, 1].
     */
    private static double clamp(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, Math.min(1.0D, value)) : 0.0D;
    }
}
