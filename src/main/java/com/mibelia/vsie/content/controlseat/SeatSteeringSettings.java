/*
 * Holds the yaw, pitch and roll rate limits in degrees and a response rate. The compact
 * constructor clamps each value into its range and swaps non-finite values for the defaults.
 */
package com.mibelia.vsie.content.controlseat;

public record SeatSteeringSettings(
        float yawDegrees, float pitchDegrees, float rollDegrees, float response
) {

    public static final SeatSteeringSettings DEFAULT =
            new SeatSteeringSettings(75.0f, 75.0f, 90.0f, 8.0f);

    /**
     * The ranges are 15..180 for yaw and pitch, 15..240 for roll and 2..20 for response, so a yaw
     * of 200 becomes 180.
     */
    public SeatSteeringSettings {
        yawDegrees = bounded(yawDegrees, 15.0f, 180.0f, 75.0f);
        pitchDegrees = bounded(pitchDegrees, 15.0f, 180.0f, 75.0f);
        rollDegrees = bounded(rollDegrees, 15.0f, 240.0f, 90.0f);
        response = bounded(response, 2.0f, 20.0f, 8.0f);
    }

    private static float bounded(
            final float value, final float min, final float max, final float fallback) {
        // NaN or infinity becomes the fallback instead of being clamped.
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }
}
