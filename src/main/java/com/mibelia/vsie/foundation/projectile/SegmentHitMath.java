/*
 * Segment-versus-box intersection by the slab method: each axis narrows a shared interval of the
 * segment's fraction, and the box is entered at the interval's start when the interval stays
 * non-empty. entry accepts touching; forwardEntry demands real penetration.
 */
package com.mibelia.vsie.foundation.projectile;

/** Where a segment from -> to enters a box, as a fraction of the segment. */
public final class SegmentHitMath {
    private SegmentHitMath() {}

    /**
     * The fraction in [0, 1] at which the segment first touches the closed box: 0 when it starts
     * inside or on the surface, NaN when it misses.
     */
    public static double entry(double fx, double fy, double fz, double tx, double ty, double tz,
                               double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return enter(false, fx, fy, fz, tx, ty, tz, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Like entry, but the segment must go on into the box's interior: one that only grazes a face,
     * edge or corner, or ends where it reaches the box, misses (NaN).
     */
    public static double forwardEntry(double fx, double fy, double fz, double tx, double ty, double tz,
                                      double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return enter(true, fx, fy, fz, tx, ty, tz, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Slab test; range holds the part of [0, 1] inside the slabs seen so far. */
    private static double enter(boolean strict, double fx, double fy, double fz, double tx, double ty, double tz,
                                double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // The interval starts as the whole segment; each axis can only shrink it.
        double[] range = {0.0, 1.0};
        // The checks short-circuit, so the first axis that empties the interval ends the test.
        if (!slab(strict, fx, tx - fx, minX, maxX, range) || !slab(strict, fy, ty - fy, minY, maxY, range)
                || !slab(strict, fz, tz - fz, minZ, maxZ, range)) return Double.NaN;
        // The lower bound is the entry fraction; it stays 0 when the start already lies inside.
        return range[0];
    }

    private static boolean slab(boolean strict, double start, double delta, double min, double max, double[] range) {
        // A segment parallel to this axis never crosses the slab, so it is inside only if its
        // start coordinate is; strict mode rejects a start lying exactly on a face.
        if (delta == 0.0) return strict ? start > min && start < max : start >= min && start <= max;
        // a and b are the fractions where the line meets the min and max planes; for start 0,
        // delta 10, min 2, max 4 they are 0.2 and 0.4, and a negative delta swaps their order.
        double a = (min - start) / delta, b = (max - start) / delta;
        range[0] = Math.max(range[0], Math.min(a, b));
        range[1] = Math.min(range[1], Math.max(a, b));
        // Strict mode rejects a single-point interval; a segment from 0 to 2 toward a box starting
        // at 2 gives [1, 1], which entry accepts and forwardEntry misses.
        return strict ? range[0] < range[1] : range[0] <= range[1];
    }
}
