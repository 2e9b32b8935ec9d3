/*
 * Tests candidate velocities against obstacle boxes. Each box is grown by the ship's half size
 * plus a 1.5 margin, so the ship can be treated as a point. Each test uses the velocity relative
 * to the obstacle over a 0.75 s look-ahead. steer keeps the capped request if it is clear;
 * otherwise it picks the clear candidate nearest to the request from a 27-point grid, or zero if
 * none is clear. When avoidance is disabled in server config, every velocity counts as clear.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.config.EnemyAiServerConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Predictive obstacle clearance for enemy ship movement. */
public final class EnemyCollisionAvoidance {
    public static final double LOOKAHEAD_SECONDS = 0.75;

    private EnemyCollisionAvoidance() {}

    public record Obstacle(Vector3dc min, Vector3dc max, Vector3dc velocity, String diagnosticLabel) {
        public Obstacle(Vector3dc min, Vector3dc max, Vector3dc velocity) { this(min, max, velocity, "UNKNOWN"); }
    }

    public static @Nullable Obstacle firstThreat(Vector3dc position, Vector3dc velocity,
        Vector3dc halfSize, List<Obstacle> obstacles) {
        // Scratch vectors are reused across obstacles; the first blocking obstacle in list order
        // is returned, not the nearest.
        if (!EnemyAiServerConfig.avoidanceEnabled()) return null;
        Vector3d min = new Vector3d();
        Vector3d max = new Vector3d();
        Vector3d relative = new Vector3d();
        for (Obstacle obstacle : obstacles) {
            if (!safeObstacle(position, velocity, halfSize, obstacle, min, max, relative)) return obstacle;
        }
        return null;
    }

    public static Vector3d steer(Vector3dc position, Vector3dc desired, Vector3dc halfSize,
        List<Obstacle> obstacles, double maxSpeed) {
        Vector3d requested = capped(new Vector3d(desired), maxSpeed);
        if (!EnemyAiServerConfig.avoidanceEnabled() || safe(position, requested, halfSize, obstacles)) return requested;
        Vector3d best = null;
        double bestScore = -Double.MAX_VALUE;
        // The grid holds 26 directions scaled to maxSpeed plus the origin, which stays a zero
        // vector as a stop option. The score is the negative squared distance to the request, and
        // ties keep the earliest candidate.
        for (int x = -1; x <= 1; ++x) for (int y = -1; y <= 1; ++y) for (int z = -1; z <= 1; ++z) {
            Vector3d candidate = new Vector3d(x, y, z);
            if (candidate.lengthSquared() > 0.0) candidate.normalize().mul(maxSpeed);
            if (!safe(position, candidate, halfSize, obstacles)) continue;
            double score = -candidate.distanceSquared(requested);
            if (score > bestScore) { best = candidate; bestScore = score; }
        }
        return best == null ? new Vector3d() : best;
    }

    public static boolean safe(Vector3dc position, Vector3dc velocity,
        Vector3dc halfSize, List<Obstacle> obstacles) {
        if (!EnemyAiServerConfig.avoidanceEnabled()) return true;
        Vector3d min = new Vector3d();
        Vector3d max = new Vector3d();
        Vector3d relative = new Vector3d();
        for (Obstacle obstacle : obstacles)
            if (!safeObstacle(position, velocity, halfSize, obstacle, min, max, relative)) return false;
        return true;
    }

    /** Returns true when the candidate velocity is clear of this AABB. */
    private static boolean safeObstacle(Vector3dc position, Vector3dc velocity,
        Vector3dc halfSize, Obstacle obstacle,
        Vector3d min, Vector3d max, Vector3d relative) {
        // Growing the box by the half size and the margin turns the ship's box into a point test.
        min.set(obstacle.min).sub(halfSize).sub(1.5, 1.5, 1.5);
        max.set(obstacle.max).add(halfSize).add(1.5, 1.5, 1.5);
        relative.set(velocity).sub(obstacle.velocity);
        if (inside(position, min, max)) {
            // Faces are numbered axis·2 for the min side and axis·2+1 for the max side; leaving
            // through an even face needs a negative component on that axis.
            int face = nearestFace(position, min, max);
            double outward = relative.get(face / 2) * (face % 2 == 0 ? -1 : 1);
            return outward > 1.0E-8;
        }
        // mul changes the scratch relative vector in place, giving the segment travelled over
        // LOOKAHEAD_SECONDS.
        return !intersects(position, relative.mul(LOOKAHEAD_SECONDS), min, max);
    }

    private static boolean inside(Vector3dc p, Vector3dc min, Vector3dc max) {
        return p.x() > min.x() && p.x() < max.x() && p.y() > min.y() && p.y() < max.y()
            && p.z() > min.z() && p.z() < max.z();
    }

    private static int nearestFace(Vector3dc p, Vector3dc min, Vector3dc max) {
        int face = 0;
        double nearest = Double.MAX_VALUE;
        for (int axis = 0; axis < 3; ++axis) {
            double low = p.get(axis) - min.get(axis);
            double high = max.get(axis) - p.get(axis);
            if (low < nearest) { nearest = low; face = axis * 2; }
            if (high < nearest) { nearest = high; face = axis * 2 + 1; }
        }
        return face;
    }

    private static boolean intersects(Vector3dc start, Vector3dc delta, Vector3dc min, Vector3dc max) {
        // Slab test over the segment parameter t in [0, 1], narrowing the entry and exit times
        // axis by axis.
        double enter = 0.0, exit = 1.0;
        for (int axis = 0; axis < 3; ++axis) {
            double speed = delta.get(axis);
            double coordinate = start.get(axis);
            // Motion parallel to this slab hits only if the start already lies within it.
            if (Math.abs(speed) < 1.0E-8) {
                if (coordinate < min.get(axis) || coordinate > max.get(axis)) return false;
                continue;
            }
            double a = (min.get(axis) - coordinate) / speed;
            double b = (max.get(axis) - coordinate) / speed;
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
            if (enter > exit) return false;
        }
        // A segment that only touches the box at t = 0, or first reaches it at t = 1, counts as
        // clear.
        return exit > 1.0E-8 && enter < 1.0;
    }

    private static Vector3d capped(Vector3d velocity, double maximum) {
        // Example: (6, 8, 0) with maximum 5 becomes (3, 4, 0); shorter vectors are returned
        // unchanged.
        if (velocity.lengthSquared() > maximum * maximum) velocity.normalize().mul(maximum);
        return velocity;
    }
}
