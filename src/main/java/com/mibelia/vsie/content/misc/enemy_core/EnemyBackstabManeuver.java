/*
 * Plans a two-leg approach around a player. flank is a unit vector perpendicular to the look, on
 * the side where the ship already is. behind points against the look for a rear attack, or along
 * it for a frontal one. waypoint returns the flank point until the ship comes close to it, then
 * the rear point. approachVelocity steers toward the current waypoint with a capped proportional
 * gain, and ready reports arrival on the attack side. retarget re-aims both vectors along a new
 * direction.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Two-phase approach: first to a flank point beside the player, then to a
 * point behind (or, for a frontal attack, in front of) the player.
 */
public final class EnemyBackstabManeuver {
    public static final int APPROACH_TIMEOUT_TICKS = 100;
    private final Vector3d behind, flank;
    private final boolean front;
    private boolean flanked;

    public EnemyBackstabManeuver(Vector3dc playerLook, Vector3dc relativeShipPosition) {
        this(playerLook, relativeShipPosition, false);
    }

    public EnemyBackstabManeuver(Vector3dc playerLook, Vector3dc relativeShipPosition, boolean front) {
        this.front = front;
        // The look is normalized here, but flank is built from the raw look and normalized only
        // after the vertical check below.
        this.behind = new Vector3d(playerLook).normalize().mul(front ? 1.0 : -1.0);
        this.flank = new Vector3d(playerLook).cross(0.0, 1.0, 0.0);
        // A vertical look makes the cross with up vanish, so the x axis is used instead.
        if (flank.lengthSquared() < 1.0E-8) flank.set(playerLook).cross(1.0, 0.0, 0.0);
        flank.normalize();
        // Puts the flank on the side of the player the ship is already on, so the first leg goes
        // to the near side.
        if (flank.dot(relativeShipPosition) < 0.0) flank.negate();
        // A ship already on the behind side skips the flank leg and heads straight for the rear
        // point.
        flanked = relativeShipPosition.dot(behind) > 0.0;
    }

    /** Retargets the plan along the ship's direction of travel. */
    public void retargetShipTravel(Vector3dc direction) { retarget(direction); }

    /**
     * Re-aims the plan along a new direction. The flank phase restarts after
     * a sharp turn, and the flank keeps the side it was on.
     */
    public void retarget(Vector3dc direction) {
        Vector3d nextBehind = new Vector3d(direction).normalize().mul(front ? 1.0 : -1.0);
        // For unit vectors, a dot below 0.5 means a turn of more than 60 degrees, which sends the
        // plan back to the flank leg.
        if (behind.dot(nextBehind) < 0.5) flanked = false;
        behind.set(nextBehind);
        Vector3d nextFlank = new Vector3d(direction).cross(0.0, 1.0, 0.0);
        if (nextFlank.lengthSquared() < 1.0E-8) nextFlank.set(direction).cross(1.0, 0.0, 0.0);
        nextFlank.normalize();
        // Keeps the new flank on the same side as the old one rather than letting the cross
        // product flip it.
        if (nextFlank.dot(flank) < 0.0) nextFlank.negate();
        flank.set(nextFlank);
    }

    /** Time allowed for the manoeuvre, clamped between 20 and 120 seconds. */
    public static int timeBudgetTicks(double radius, double maxSpeed) {
        // Example: radius 100 and maxSpeed 10 give route ≈ 28.3 s, tolerance 4 and gain 0.8.
        // Settling is then 2·ln(35.36)/0.8 ≈ 8.9 s. The total is 2·28.3 + 8.9 + 2 ≈ 67.5 s, which
        // lies inside [20, 120], so the budget is ceil(1349.7) = 1350 ticks.
        double routeSeconds = 2.0 * Math.sqrt(2.0) * Math.max(0.0, radius) / Math.max(0.1, maxSpeed);
        double tolerance = arrivalTolerance(radius);
        double settlingSeconds = 2.0 * Math.log(Math.max(1.0, Math.sqrt(2.0) * radius / tolerance))
            / positionGain(radius, maxSpeed);
        return (int) Math.ceil(Math.max(20, Math.min(120, 2.0 * routeSeconds + settlingSeconds + 2.0)) * 20.0);
    }

    private static double positionGain(double radius, double maxSpeed) {
        // 2·speed/radius, clamped to [0.8, 2]; radius is floored at 1 to avoid dividing by zero.
        return Math.max(0.8, Math.min(2.0, 2.0 * maxSpeed / Math.max(1.0, radius)));
    }

    private static double arrivalTolerance(double radius) {
        // 5% of the radius, kept between 1 and 4.
        return Math.max(1.0, Math.min(4.0, radius * 0.05));
    }

    public static Vector3d approachVelocity(Vector3dc destination, Vector3dc position,
        double radius, double maxSpeed) {
        // The correction shrinks as the ship nears its destination and is capped at maxSpeed when
        // far away.
        Vector3d correction = new Vector3d(destination).sub(position).mul(positionGain(radius, maxSpeed));
        double speed = correction.length();
        if (speed > maxSpeed) correction.mul(maxSpeed / speed);
        return correction;
    }

    /**
     * Falls back to the previous direction, then to +z, so the result is always a unit vector.
     */
    public static Vector3d shipTravelDirection(Vector3dc velocity, Vector3dc previousDirection) {
        if (velocity.lengthSquared() > 1.0E-8) return new Vector3d(velocity).normalize();
        if (previousDirection.lengthSquared() > 1.0E-8) return new Vector3d(previousDirection).normalize();
        return new Vector3d(0.0, 0.0, 1.0);
    }

    public Vector3d waypoint(Vector3dc playerPosition, Vector3dc shipPosition, double radius) {
        Vector3d side = new Vector3d(playerPosition).fma(radius, flank);
        // Reaching within max(4, 15% of radius) of the flank point latches flanked; only retarget
        // clears it.
        if (side.distance(shipPosition) <= Math.max(4.0, radius * 0.15)) flanked = true;
        return flanked ? new Vector3d(playerPosition).fma(radius, behind) : side;
    }

    public Vector3d rearPosition(Vector3dc playerPosition, double radius) {
        return new Vector3d(playerPosition).fma(radius, behind);
    }

    public boolean ready(Vector3dc playerPosition, Vector3dc shipPosition, Vector3dc liveLook, double radius) {
        Vector3d destination = new Vector3d(playerPosition).fma(radius, behind);
        return destination.distance(shipPosition) <= arrivalTolerance(radius) && isOnAttackSide(playerPosition, shipPosition, liveLook);
    }

    public boolean isOnAttackSide(Vector3dc target, Vector3dc position, Vector3dc look) {
        // For frontal attacks the look is negated, so the behind test checks the player's front.
        return isBehind(target, position, front ? new Vector3d(look).negate() : look);
    }

    public static boolean isBehind(Vector3dc playerPosition, Vector3dc shipPosition, Vector3dc liveLook) {
        Vector3d offset = new Vector3d(shipPosition).sub(playerPosition);
        double length = offset.length();
        double lookLength = liveLook.length();
        // A cosine of -0.5 or less places the ship within 60 degrees of the direction opposite the
        // look; zero-length vectors give false.
        return length > 1.0E-8 && lookLength > 1.0E-8
            && offset.dot(liveLook) / (length * lookLength) <= -0.5;
    }
}
