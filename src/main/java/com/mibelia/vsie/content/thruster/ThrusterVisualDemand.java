package com.mibelia.vsie.content.thruster;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ThrusterVisualDemand {
    private ThrusterVisualDemand() {
    }

    /**
     * Computes the visual throttle of a thruster from the measured wrench delivered by the controller.
     * The dot products select only the component produced by this specific nozzle; its magnitude then
     * expresses this block's contribution relative to the largest thruster facing the same direction.
     */
    public static double throttle(
            final Vector3dc worldFacing,
            final Vector3dc worldThrusterOffset,
            final Vector3dc measuredForce,
            final Vector3dc measuredTorque,
            final double maximumForceMeasuredByRead,
            final double maximumTorqueMeasuredByRead,
            final double maximumForceThisReadCouldReport
    ) {
        // Null or non-finite inputs and a zero-length facing give zero throttle, so no NaN reaches
        // the flame.
        if (!finiteVector(worldFacing)
                || !finiteVector(worldThrusterOffset)
                || !finiteVector(measuredForce)
                || !finiteVector(measuredTorque)
                || worldFacing.lengthSquared() < 1.0e-12
                || !Double.isFinite(maximumForceMeasuredByRead)
                || !Double.isFinite(maximumTorqueMeasuredByRead)
                || !Double.isFinite(maximumForceThisReadCouldReport)) {
            return 0.0D;
        }
        final Vector3d normalizedFacing = new Vector3d(worldFacing).normalize();
        // Offset cross facing is the axis this nozzle turns the body about.
        final Vector3d torqueAxis = new Vector3d(worldThrusterOffset).cross(normalizedFacing);
        final double torqueAxisLength = torqueAxis.length();
        // When the offset is zero or parallel to the facing, the nozzle makes no torque; the
        // zeroed axis forces torqueProjection to 0.
        if (torqueAxisLength > 1.0e-6) {
            torqueAxis.div(torqueAxisLength);
        } else {
            torqueAxis.zero();
        }

        // Force is counted along the facing, the way the thruster pushes (the same sense the torque
        // axis above assumes); the opposite sense clamps to 0.
        final double totalForce = measuredForce.length();
        final double totalTorque = measuredTorque.length();
        // Project the measured controller wrench onto this emitter. A thruster producing torque in a
        // different axis therefore contributes no fictitious linear force.
        final double forceProjection = totalForce > 1.0e-6
                ? Math.max(0.0D, normalizedFacing.dot(measuredForce) / totalForce)
                : 0.0D;
        // Only torque about this nozzle's own axis counts; torque in the opposite sense clamps to
        // 0.
        final double torqueProjection = totalTorque > 1.0e-6
                ? Math.max(0.0D, torqueAxis.dot(measuredTorque) / totalTorque)
                : 0.0D;
        // Scale the measured force by the larger of the two force ceilings.
        final double forceCeiling = Math.max(
                maximumForceThisReadCouldReport,
                maximumForceMeasuredByRead
        );
        // Measured force as a share of the larger ceiling, capped at 1. Example: force 500 against
        // ceilings 2000 and 1000 gives 0.25.
        final double forceRatio = totalForce > 1.0e-6 && forceCeiling > 1.0e-6
                ? Math.min(1.0D, totalForce / forceCeiling)
                : 0.0D;
        // Torque term weight is the measured torque, capped at the torque maximum, over the force
        // maximum (the ratio of the two maxima at full torque), or 0 when the force maximum is near
        // zero.
        final double torqueRatio = maximumForceMeasuredByRead > 1.0e-6
                ? Math.min(maximumTorqueMeasuredByRead, totalTorque) / maximumForceMeasuredByRead
                : 0.0D;
        // Example: force projection 1, force ratio 0.25 and no torque gives 0.25; any sum above 1
        // clamps to 1.
        return Math.max(0.0D, Math.min(1.0D, forceProjection * forceRatio + torqueProjection * torqueRatio));
    }

    /**
     * Moves the visible flame length towards the target by at most maxDelta per call.
     */
    public static float flameLength(
            final float currentVisibleLength,
            final float target,
            final float maxDelta
    ) {
        // Non-finite or negative values become 0, so a bad input shrinks the flame instead of
        // spreading NaN.
        final float destination = Float.isFinite(target) ? Math.max(0.0F, target) : 0.0F;
        final float current = Float.isFinite(currentVisibleLength) ? Math.max(0.0F, currentVisibleLength) : 0.0F;
        final float allowed = Float.isFinite(maxDelta) ? Math.max(0.0F, maxDelta) : 0.0F;
        final float distance = destination - current;
        // Snaps to the target when within one step, so it never overshoots. Example: current 2,
        // target 5, maxDelta 1 gives 3; maxDelta 0 never moves.
        if (Math.abs(distance) <= allowed) {
            return destination;
        }
        return current + Math.signum(distance) * allowed;
    }

    private static boolean finiteVector(final Vector3dc vector) {
        // Null counts as not finite.
        return vector != null
                && Double.isFinite(vector.x())
                && Double.isFinite(vector.y())
                && Double.isFinite(vector.z());
    }
}
