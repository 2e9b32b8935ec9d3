package com.mibelia.vsie.content.misc.enemy_core;

/** Short counterattack when a target comes closer than half the orbit radius. */
public final class EnemyCloseCounterattack {
    public static final int FIRE_TICKS = 100;
    public static final int RETREAT_TICKS = 60;
    /**
     * -1 means not started. An instance starts only once.
     */
    private long startTick = -1L;

    public static boolean canTrigger(double distance, double configuredOrbitRadius) {
        // For example, an orbit radius of 40 triggers below a distance of 20.
        return distance >= 0.0 && configuredOrbitRadius > 0.0 && distance < configuredOrbitRadius * 0.5;
    }

    public boolean startWhenAligned(long gameTick, boolean aligned) {
        if (startTick >= 0L || !aligned) return false;
        startTick = gameTick;
        return true;
    }

    public boolean firing(long gameTick) {
        // Firing covers ticks [start, start + FIRE_TICKS).
        return startTick >= 0L && gameTick >= startTick && gameTick - startTick < FIRE_TICKS;
    }

    /** The ship backs off during the first RETREAT_TICKS of the firing window. */
    public boolean retreating(long gameTick) {
        return firing(gameTick) && gameTick - startTick < RETREAT_TICKS;
    }

    public boolean finished(long gameTick) {
        // Stays true permanently once the window has passed.
        return startTick >= 0L && gameTick - startTick >= FIRE_TICKS;
    }
}
