package com.mibelia.vsie.content.misc.enemy_core;

import java.util.UUID;

/**
 * Tracks mass changes of one ship. The delta is 0 on the first sample and on a host change.
 */
public final class EnemyMassChangeTracker {
    private UUID host;
    private double previous = Double.NaN;

    public double sample(final UUID currentHost, final double kilograms) {
        // An invalid sample resets tracking, so the next valid sample becomes a fresh baseline.
        if (currentHost == null || !Double.isFinite(kilograms) || kilograms <= 0.0) { reset(); return 0; }
        if (!currentHost.equals(host) || !Double.isFinite(previous)) {
            host = currentHost;
            previous = kilograms;
            return 0;
        }
        final double delta = kilograms - previous;
        // Changes under 1e-4 kg or 8 ulps return 0 without moving the baseline. A slow drift
        // therefore builds up and is reported in one step once it passes the threshold.
        if (Math.abs(delta) < Math.max(1.0E-4, Math.ulp(kilograms) * 8.0)) return 0;
        previous = kilograms;
        return delta;
    }

    public void reset() { host = null; previous = Double.NaN; }
}
