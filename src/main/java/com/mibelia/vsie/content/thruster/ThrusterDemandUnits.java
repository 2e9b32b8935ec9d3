/*
 * Converts a linear impulse into a throttle fraction from 0 to 1 of the impulse delivered at full
 * throttle over one time step.
 */
package com.mibelia.vsie.content.thruster;

public final class ThrusterDemandUnits {
    private ThrusterDemandUnits() {
    }

    public static double impulseRatio(
            final double linearImpulse,
            final double maxAcceleration,
            final double controllerThrustScale,
            final double timeStep
    ) {
        // Example: acceleration 10, scale 2 and step 0.05 give 1.0, so an impulse of 0.5 gives 0.5
        // and an impulse of 3 clamps to 1.
        final double fullThrottleImpulse = maxAcceleration * controllerThrustScale * timeStep;
        if (!Double.isFinite(linearImpulse)
                || !Double.isFinite(fullThrottleImpulse)
                || fullThrottleImpulse <= 1e-12) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, linearImpulse / fullThrottleImpulse));
    }
}
