package com.mibelia.vsie.content.misc.enemy_core;

/** Pure distance/speed policy for pursuit. */
public final class EnemyPursuitSpeed {
    private EnemyPursuitSpeed() {}

    /** Starts above 115% of the stand-off distance and continues above 105%, with minimum margins. */
    public static boolean requiresPursuit(
        final double distance, final double standOff, final boolean currentlyPursuing) {
        // The start and stop thresholds differ so pursuit does not toggle at the boundary. With
        // standOff 100, pursuit starts above 115 and continues until 105. With standOff 10, it
        // starts above 14 and continues until 12.
        final double margin = currentlyPursuing ? Math.max(2.0, standOff * 0.05) : Math.max(4.0, standOff * 0.15);
        return distance > standOff + margin;
    }

    /** While pursuing, allows the larger of the two speeds. */
    public static double speedLimit(
        final double normalMaxSpeed, final double companionMaxSpeed, final boolean pursuing) {
        return pursuing ? Math.max(normalMaxSpeed, companionMaxSpeed) : normalMaxSpeed;
    }
}
