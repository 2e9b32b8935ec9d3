/*
 * Enumerates the integer block cells that a straight segment, thickened by a radius, passes
 * through, and calls a visitor for each. end builds the segment from a contact point, a per-tick
 * velocity and a tick count. visit walks slices along the segment's dominant axis, narrows each
 * slice to a rectangle of candidate cells, then checks each candidate exactly: a segment-box entry
 * test when the radius is zero, otherwise the scaled minimum distance from the segment to the
 * cell. Cells are clamped to the given bounds, and invalid input yields no visits.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.Arrays;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class PenetrationPath {
    private PenetrationPath() {}

    @FunctionalInterface
    public interface Visitor { void visit(int x, int y, int z); }
    public record Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    public static Vector3d end(final Vector3dc contact, final Vector3dc velocityPerTick, final int durationTicks) {
        if (!finite(contact) || !finite(velocityPerTick)) {
            throw new IllegalArgumentException("Non-finite penetration path");
        }
        // E.g. contact (0,64,0), velocity (1,0,0.5), 4 ticks gives (4,64,2); a negative tick count
        // is treated as 0, so the segment collapses to the contact point.
        return new Vector3d(velocityPerTick).mul(Math.max(0, durationTicks)).add(contact);
    }

    public static void visit(final Vector3dc from, final Vector3dc to, final double radius, final Vector3dc scale,
        final Bounds bounds, final Visitor visitor) {
        // Non-finite input, a negative radius or a non-positive scale makes visit return without
        // calling the visitor.
        if (!finite(from) || !finite(to) || !finite(scale) || !Double.isFinite(radius) || radius < 0.0
            || scale.x() <= 0.0 || scale.y() <= 0.0 || scale.z() <= 0.0) {
            return;
        }
        final double[] start = {from.x(), from.y(), from.z()};
        final double[] delta = {to.x() - from.x(), to.y() - from.y(), to.z() - from.z()};
        final double[] metric = {scale.x(), scale.y(), scale.z()};
        // Radius in local cell units per axis, so a scaled frame still sweeps the same world
        // distance.
        final double[] reach = {radius / scale.x(), radius / scale.y(), radius / scale.z()};
        final int[] low = {bounds.minX(), bounds.minY(), bounds.minZ()};
        final int[] high = {bounds.maxX(), bounds.maxY(), bounds.maxZ()};
        // The axis with the largest extent is sliced, which keeps the per-slice rectangles small.
        int major = 0;
        for (int i = 1; i < 3; i++) {
            if (Math.abs(delta[i]) > Math.abs(delta[major])) {
                major = i;
            }
        }
        final int u = (major + 1) % 3;
        final int v = (major + 2) % 3;
        // E.g. start 2.3, delta 3, reach 0.5 gives slices floor(1.8) = 1 through floor(5.8) = 5,
        // clamped to the bounds.
        final int first = floorBound(Math.min(start[major], start[major] + delta[major]) - reach[major], low[major], high[major]);
        final int last = floorBound(Math.max(start[major], start[major] + delta[major]) + reach[major], low[major], high[major]);
        final double[] cuts = new double[8];
        final int[] cell = new int[3];
        for (int slice = first; slice <= last; slice++) {
            double a = 0.0, b = 1.0;
            if (Math.abs(delta[major]) > 1e-12) {
                // Parameter range where the thickened segment overlaps this slab, e.g. slice 3
                // above gives t from 0.067 to 0.733; a slab it does not reach is skipped.
                final double t0 = (slice - reach[major] - start[major]) / delta[major];
                final double t1 = (slice + 1.0 + reach[major] - start[major]) / delta[major];
                a = Math.max(0.0, Math.min(t0, t1));
                b = Math.min(1.0, Math.max(t0, t1));
                if (a > b) {
                    continue;
                }
            }
            // The segment's span over [a, b] on the other two axes, widened by reach, bounds the
            // candidate cells in this slice.
            final int minU = floorBound(Math.min(start[u] + delta[u] * a, start[u] + delta[u] * b) - reach[u], low[u], high[u]);
            final int maxU = floorBound(Math.max(start[u] + delta[u] * a, start[u] + delta[u] * b) + reach[u], low[u], high[u]);
            final int minV = floorBound(Math.min(start[v] + delta[v] * a, start[v] + delta[v] * b) - reach[v], low[v], high[v]);
            final int maxV = floorBound(Math.max(start[v] + delta[v] * a, start[v] + delta[v] * b) + reach[v], low[v], high[v]);
            cell[major] = slice;
            for (int i = minU; i <= maxU; i++) {
                for (int j = minV; j <= maxV; j++) {
                    cell[u] = i;
                    cell[v] = j;
                    final boolean hit = radius == 0.0
                        ? !Double.isNaN(SegmentHitMath.forwardEntry(from.x(), from.y(), from.z(), to.x(), to.y(), to.z(),
                            cell[0], cell[1], cell[2], cell[0] + 1.0, cell[1] + 1.0, cell[2] + 1.0))
                        : !(distanceSquared(start, delta, metric, cell, cuts) > radius * radius + 1e-12);
                    if (hit) {
                        visitor.visit(cell[0], cell[1], cell[2]);
                    }
                }
            }
        }
    }

    /**
     * Floors, then clamps into [min, max], so coordinates outside the bounds land on the nearest
     * edge cell.
     */
    private static int floorBound(final double value, final int min, final int max) {
        return (int) Math.max(min, Math.min(max, Math.floor(value)));
    }

    /**
     * Splits t in [0,1] where the segment crosses the cell's planes, at most two per axis plus
     * both ends (hence eight slots). Within each piece every axis stays below, inside or above the
     * cell, so the squared distance is a quadratic in t.
     */
    private static double distanceSquared(final double[] start, final double[] delta, final double[] scale,
        final int[] cell, final double[] cuts) {
        int count = 2;
        cuts[0] = 0.0;
        cuts[1] = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) <= 1e-12) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                final double t = (cell[i] + side - start[i]) / delta[i];
                if (t > 0.0 && t < 1.0) {
                    cuts[count++] = t;
                }
            }
        }
        Arrays.sort(cuts, 0, count);
        double best = Double.POSITIVE_INFINITY;
        for (int interval = 0; interval < count - 1; interval++) {
            final double a = cuts[interval];
            final double b = cuts[interval + 1];
            final double mid = (a + b) * 0.5;
            double aa = 0.0, ab = 0.0;
            for (int i = 0; i < 3; i++) {
                final double p = start[i] + delta[i] * mid;
                // Nearest face coordinate; an axis already inside the cell contributes nothing to
                // the quadratic.
                final double edge = p < cell[i] ? cell[i] : p > cell[i] + 1.0 ? cell[i] + 1.0 : p;
                if (edge != p) {
                    final double slope = delta[i] * scale[i];
                    final double offset = (start[i] - edge) * scale[i];
                    aa += slope * slope;
                    ab += slope * offset;
                }
            }
            // The vertex -ab/aa is clamped into the piece. With no outside axis the distance is
            // zero, so the midpoint serves.
            final double t = aa > 0.0 ? Math.max(a, Math.min(b, -ab / aa)) : mid;
            double sum = 0.0;
            for (int i = 0; i < 3; i++) {
                final double p = start[i] + delta[i] * t;
                final double d = (p < cell[i] ? cell[i] - p : p > cell[i] + 1.0 ? p - cell[i] - 1.0 : 0.0) * scale[i];
                sum += d * d;
            }
            best = Math.min(best, sum);
        }
        return best;
    }

    /**
     * Null counts as non-finite, so a missing vector also stops the walk.
     */
    private static boolean finite(final Vector3dc vector) {
        return vector != null && Double.isFinite(vector.x()) && Double.isFinite(vector.y()) && Double.isFinite(vector.z());
    }
}
