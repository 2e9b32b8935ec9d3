/*
 * Smooths per-tick velocity samples exponentially and takes the first valid sample as is. It
 * returns its own mutable vector, which later calls overwrite.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Frame-rate-independent one-pole filter for HUD velocity vectors. Invalid telemetry resets the
 * filter to zero.
 */
public final class HudVelocityCue {
    private static final double TIME_CONSTANT_SECONDS = 0.05;
    private final Vector3d velocity = new Vector3d();
    private boolean initialized;

    public Vector3dc sample(Vector3dc rawBlocksPerTick, double elapsedSeconds) {
        if (!Double.isFinite(rawBlocksPerTick.x()) || !Double.isFinite(rawBlocksPerTick.y()) ||
                !Double.isFinite(rawBlocksPerTick.z())) {
            reset();
            return velocity;
        }
        if (!initialized) {
            velocity.set(rawBlocksPerTick);
            initialized = true;
            return velocity;
        }
        // blend = 1 - e^(-dt/0.05). A dt of 0.05 s gives about 0.632, dt 0 leaves the value
        // unchanged, and a negative dt is clamped to 0.
        double blend = -Math.expm1(-Math.max(0.0, elapsedSeconds) / TIME_CONSTANT_SECONDS);
        velocity.lerp(rawBlocksPerTick, blend);
        return velocity;
    }

    public void reset() {
        velocity.zero();
        initialized = false;
    }
}
