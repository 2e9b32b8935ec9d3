/*
 * Trims a sampled path to its most recent stretch of a given length. It walks backward from the
 * last point, summing caller-measured segment distances until the budget runs out, then
 * interpolates one cut point. Points come back oldest first, in the input's order.
 */
package com.mibelia.vsie.content.thruster.client.trailflame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleBiFunction;

/** Keeps only a physical-length tail of a sampled path without assuming a fixed point spacing. */
public final class TrailLengthLimit {
    private TrailLengthLimit() {
    }

    public static <T> List<T> clipFromEnd(
            List<T> points,
            double maxLength,
            ToDoubleBiFunction<T, T> distance,
            Interpolator<T> interpolate
    ) {
        if (points.isEmpty() || maxLength <= 0.0) {
            return List.of();
        }
        List<T> kept = new ArrayList<>(points.size());
        T nearest = points.getLast();
        kept.add(nearest);
        double remaining = maxLength;
        for (int i = points.size() - 2; i >= 0 && remaining > 0.0; i--) {
            T older = points.get(i);
            double segment = distance.applyAsDouble(nearest, older);
            // Near-duplicate points are dropped without advancing nearest, which also avoids
            // dividing by a near-zero segment.
            if (segment <= 1e-8) {
                continue;
            }
            if (segment >= remaining) {
                // For example, 0.5 remaining on a 2.0 segment asks for fraction 0.25, going from
                // nearest toward older.
                kept.add(interpolate.interpolate(nearest, older, remaining / segment));
                break;
            }
            kept.add(older);
            remaining -= segment;
            nearest = older;
        }
        Collections.reverse(kept);
        return kept;
    }

    @FunctionalInterface
    public interface Interpolator<T> {
        T interpolate(T newer, T older, double fraction);
    }
}
