/*
 * Computes the change in angular velocity, in local axes, that moves a body toward the commanded
 * turn rates. The axes are x roll, y yaw and z pitch, and each stick value is clamped to ±1 before
 * it is scaled by the matching degree limit. The result's length is capped at
 * maxAngularAcceleration times seconds.
 */
package com.mibelia.vsie.content.controlseat;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SeatSteeringController {

    private SeatSteeringController() {}

    public static Vector3d deltaOmega(
            final Vector3dc axesLocal,
            final Vector3dc omegaLocal,
            final SeatSteeringSettings settings,
            final double maxAngularAcceleration,
            final double seconds,
            final boolean axisLocked) {
        // A non-positive or NaN interval or acceleration yields a zero change.
        if (!(seconds > 0.0) || !(maxAngularAcceleration > 0.0)) return new Vector3d();
        final Vector3d desired;
        // In locked mode the target rate is command × limit, and the error is closed by the
        // fraction 1 - e^(-response·dt), for example about 0.33 at response 8 and dt 0.05.
        if (axisLocked) {
            desired = new Vector3d(
                    command(axesLocal.x()) * Math.toRadians(settings.rollDegrees()) - omegaLocal.x(),
                    command(axesLocal.y()) * Math.toRadians(settings.yawDegrees()) - omegaLocal.y(),
                    command(axesLocal.z()) * Math.toRadians(settings.pitchDegrees()) - omegaLocal.z());
            desired.mul(-Math.expm1(-settings.response() * seconds));
        } else {
            // In free mode only axes with a nonzero command change, which lets an unpressed axis
            // keep its current rate.
            final double response = settings.response() * seconds;
            desired = new Vector3d(
                    manualDelta(axesLocal.x(), omegaLocal.x(), settings.rollDegrees(), response),
                    manualDelta(axesLocal.y(), omegaLocal.y(), settings.yawDegrees(), response),
                    manualDelta(axesLocal.z(), omegaLocal.z(), settings.pitchDegrees(), response));
        }
        final double allowed = maxAngularAcceleration * seconds;
        final double length = desired.length();
        // Scaling keeps the direction and shrinks the length to exactly allowed.
        if (length > allowed) desired.mul(allowed / length);
        return desired;
    }

    /**
     * Pushes the rate in the command's direction by command × limit × response, but never past the
     * limit. For example, a 75° limit (1.309 rad), command 1, response 0.4 and omega 1.0 give
     * min(0.524, 0.309) = 0.309.
     */
    private static double manualDelta(final double axis, final double omega, final float degrees, final double response) {
        final double command = command(axis);
        if (command == 0.0) return 0.0;
        final double limit = Math.toRadians(degrees);
        final double sign = Math.signum(command);
        final double headroom = Math.max(0.0, limit - sign * omega);
        return sign * Math.min(Math.abs(command) * limit * response, headroom);
    }

    private static double command(final double value) {
        // NaN or infinite input becomes 0.
        return Double.isFinite(value) ? Math.max(-1.0, Math.min(1.0, value)) : 0.0;
    }
}
