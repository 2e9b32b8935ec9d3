/*
 * Numeric helpers for trail geometry: picking a segment count for a span, normalizing a direction
 * with fallbacks, testing whether four consecutive points are nearly straight, and Catmull-Rom
 * interpolation of one coordinate. The methods share no state.
 */
package com.mibelia.vsie.foundation.client;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Geometry helpers for Photon trails.
 */
public final class PhotonTrailMath {
    public static final float FIXED_STEP_SECONDS = 0.05F;
    public static final float HISTORY_PARTIAL = 0.0F;

    private PhotonTrailMath() {
    }

    /**
     * Rounds length divided by maxGap (with the gap floored at 0.05) up, then clamps the result to
     * 1..64. For example, length 1.0 with gap 0.3 gives ceil(3.33) = 4, and a zero or negative
     * length gives 1.
     */
    public static int subdivisions(float length, float maxGap) {
        return Math.max(1, Math.min(64, (int) Math.ceil(length / Math.max(maxGap, 0.05F))));
    }

    /**
     * Mutates and returns direction itself. If it is non-finite or its squared length is at most
     * 1e-12, it falls back to a copy of previous, and then to +X.
     */
    public static Vector3f normalize(Vector3f direction, Vector3fc previous) {
        if (direction.isFinite() && Float.isFinite(direction.lengthSquared()) && direction.lengthSquared() > 1.0E-12F) {
            return direction.normalize();
        }

        direction.set(previous);
        if (direction.isFinite() && Float.isFinite(direction.lengthSquared()) && direction.lengthSquared() > 1.0E-12F) {
            return direction.normalize();
        }
        return direction.set(1.0F, 0.0F, 0.0F);
    }

    public static boolean straight(Vector3fc p0,
                                   Vector3fc p1,
                                   Vector3fc p2,
                                   Vector3fc p3) {
        // The p1 to p2 segment is the reference direction; if it is degenerate, the points count
        // as straight.
        double midX = p2.x() - p1.x();
        double midY = p2.y() - p1.y();
        double midZ = p2.z() - p1.z();
        double lengthSquared = midX * midX + midY * midY + midZ * midZ;
        if (lengthSquared < 1.0E-12) {
            return true;
        }

        double inX = p1.x() - p0.x();
        double inY = p1.y() - p0.y();
        double inZ = p1.z() - p0.z();
        double outX = p3.x() - p2.x();
        double outY = p3.y() - p2.y();
        double outZ = p3.z() - p2.z();
        double incomingLengthSquared = inX * inX + inY * inY + inZ * inZ;
        double outgoingLengthSquared = outX * outX + outY * outY + outZ * outZ;

        // A neighbouring segment counts as straight when it is degenerate or its cosine with p1 to
        // p2 exceeds 0.999, which is about 2.6 degrees.
        boolean incomingStraight = incomingLengthSquared < 1.0E-12
                || (inX * midX + inY * midY + inZ * midZ)
                / Math.sqrt(incomingLengthSquared * lengthSquared) > 0.999;
        boolean outgoingStraight = outgoingLengthSquared < 1.0E-12
                || (outX * midX + outY * midY + outZ * midZ)
                / Math.sqrt(outgoingLengthSquared * lengthSquared) > 0.999;
        return incomingStraight && outgoingStraight;
    }

    /**
     * Catmull-Rom interpolation between p1 and p2, clamped to their range.
     */
    public static float interpolate(float p0,
                                    float p1,
                                    float p2,
                                    float p3,
                                    float t) {
        float tt = t * t;
        float ttt = tt * t;
        float result = 0.5F * (2.0F * p1
                + (-p0 + p2) * t
                + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * tt
                + (-p0 + 3.0F * p1 - 3.0F * p2 + p3) * ttt);
        // Removes overshoot. For example, with p0=-10, p1=0, p2=1, p3=0 and t=0.5, the raw value
        // is 1.1875, which is clamped to 1.
        return Math.max(Math.min(p1, p2), Math.min(Math.max(p1, p2), result));
    }
}
