/*
 * Maps elapsed seconds to a rise that grows linearly to 1.5 over the first second. Alpha then
 * fades from 1 to 0 over the next 0.35 seconds, and the state is finished from 1.35 s.
 */
package com.mibelia.vsie.content.misc.enemy_core;

/** Pure timing for the mass change animation. */
public final class EnemyMassChangeAnimation {
    public static final double RISE_SECONDS = 1.0;
    public static final double FADE_SECONDS = 0.35;

    private EnemyMassChangeAnimation() {}
    public record State(float riseHeights, float alpha, boolean finished) {}

    public static State sample(double secondsElapsed) {
        final double elapsed = Math.max(0, secondsElapsed);
        final float rise = (float) (1.5 * Math.min(1, elapsed / RISE_SECONDS));
        // At 1.175 s alpha is 0.5; negative input is treated as 0.
        final float alpha = (float) Math.max(0, 1 - Math.max(0, elapsed - RISE_SECONDS) / FADE_SECONDS);
        return new State(rise, alpha, elapsed >= RISE_SECONDS + FADE_SECONDS);
    }
}
