/*
 * Turns raw mouse deltas into smoothed yaw and pitch axis values. addDelta accumulates both a
 * clamped position and unclamped pending motion. sampleAt or sample then reads either the position
 * (position mode) or the pending motion per second (velocity mode), scales it, shapes it with a
 * deadzone and exponent curve, and eases the output toward it with exponential smoothing. Pending
 * motion is cleared on every sample that has a positive interval.
 */
package com.mibelia.vsie.content.controlseat;

public final class SeatMouseInput {

    /**
     * position is the clamped running offset, pending holds motion since the last sample, and yaw
     * and pitch are the smoothed outputs.
     */
    private double positionX, positionY;
    private double pendingX, pendingY;
    private double yaw, pitch;
    /**
     * A value of 0 means no sample has been taken yet.
     */
    private long lastSampleNanos;
    private Settings previousSettings;

    public record Settings(
            double fullScaleDistance, double yawSensitivity, double pitchSensitivity,
            double deadzone, double exponent, double smoothingSeconds,
            boolean velocityMode, double velocityFullScale,
            boolean invertYaw, boolean invertPitch
    ) {
        public static final Settings DEFAULT = new Settings(
                400.0, 1.0, 1.0, 0.005, 1.15, 0.025, false, 600.0, false, false);
    }

    public record Axes(double yaw, double pitch) {}

    public void addDelta(final double dx, final double dy, final Settings settings) {
        if (!Double.isFinite(dx) || !Double.isFinite(dy)) return;
        // The clamp is chosen so that rawX times sensitivity reaches 1 exactly at the limit, for
        // example 400 / 2 gives ±200.
        final double horizontalLimit = settings.fullScaleDistance() / settings.yawSensitivity();
        final double verticalLimit = settings.fullScaleDistance() / settings.pitchSensitivity();
        positionX = Math.max(-horizontalLimit, Math.min(horizontalLimit, positionX + dx));
        positionY = Math.max(-verticalLimit, Math.min(verticalLimit, positionY + dy));
        pendingX += dx;
        pendingY += dy;
    }

    public Axes sampleAt(final long nowNanos, final Settings settings) {
        // The first sample assumes a 1/60 s interval.
        final double seconds = lastSampleNanos == 0L ? 1.0 / 60.0 : (nowNanos - lastSampleNanos) * 1.0e-9;
        lastSampleNanos = nowNanos;
        return sample(seconds, settings);
    }

    public Axes sample(final double seconds, final Settings settings) {
        // A zero, negative or NaN interval returns the last outputs and leaves pending motion to
        // build up.
        if (!(seconds > 0.0)) return new Axes(yaw, pitch);
        // Switching between position and velocity mode resets all state, so leftover offsets from
        // the other mode are not read.
        if (previousSettings != null && previousSettings.velocityMode() != settings.velocityMode()) reset();
        previousSettings = settings;
        // In velocity mode, 10 units in 1/60 s is 600 per second, and dividing by a full scale of
        // 600 gives 1.0.
        double rawX = settings.velocityMode()
                ? pendingX / seconds / settings.velocityFullScale()
                : positionX / settings.fullScaleDistance();
        double rawY = settings.velocityMode()
                ? pendingY / seconds / settings.velocityFullScale()
                : positionY / settings.fullScaleDistance();
        pendingX = pendingY = 0.0;

        double targetYaw = curve(rawX * settings.yawSensitivity(), settings.deadzone(), settings.exponent());
        double targetPitch = curve(rawY * settings.pitchSensitivity(), settings.deadzone(), settings.exponent());
        if (settings.invertYaw()) targetYaw = -targetYaw;
        if (settings.invertPitch()) targetPitch = -targetPitch;
        // alpha is 1 - e^(-dt/tau), so dt equal to tau (0.025 s) moves the output about 63% of the
        // way to the target.
        final double alpha = settings.smoothingSeconds() <= 0.0
                ? 1.0 : -Math.expm1(-seconds / settings.smoothingSeconds());
        yaw += (targetYaw - yaw) * alpha;
        pitch += (targetPitch - pitch) * alpha;
        return new Axes(yaw, pitch);
    }

    /**
     * Clamps the magnitude to 1, zeroes anything inside the deadzone, rescales the rest to 0..1,
     * raises it to the exponent and restores the sign. For example, 0.5 with 0.005 and 1.15 gives
     * about 0.448.
     */
    public static double curve(final double value, final double deadzone, final double exponent) {
        final double magnitude = Math.min(1.0, Math.abs(value));
        if (magnitude <= deadzone) return 0.0;
        return Math.copySign(Math.pow((magnitude - deadzone) / (1.0 - deadzone), exponent), value);
    }

    public double positionX() { return positionX; }

    public double positionY() { return positionY; }

    public void reset() {
        positionX = positionY = pendingX = pendingY = yaw = pitch = 0.0;
        lastSampleNanos = 0L;
        previousSettings = null;
    }
}
