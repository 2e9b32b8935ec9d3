/*
 * Waits until the caller reports being safely behind, and aligned if required, then records that
 * tick as the start. After that it reports FIRING or PAUSED by alignment until the duration
 * elapses or, if configured, the position is lost. Once finished, every later update returns
 * FINISHED.
 */
package com.mibelia.vsie.content.misc.enemy_core;

/** Time-bounded rear attack window. */
public final class EnemyRearAttackWindow {
    public static final int DURATION_TICKS = 60;

    public enum State { WAITING, FIRING, PAUSED, FINISHED }

    private final int durationTicks;
    private final boolean endWhenLeavingSide;
    private final boolean waitForAlignment;
    private long startTick = -1;
    private boolean finished;

    public EnemyRearAttackWindow() { this(DURATION_TICKS, true, true); }

    public EnemyRearAttackWindow(
        final int durationTicks, final boolean endWhenLeavingSide, final boolean waitForAlignment) {
        this.durationTicks = durationTicks;
        this.endWhenLeavingSide = endWhenLeavingSide;
        this.waitForAlignment = waitForAlignment;
    }
    public int durationTicks() { return durationTicks; }

    public State update(final long tick, final boolean safelyBehind, final boolean aligned) {
        if (finished) return State.FINISHED;
        if (startTick < 0) {
            if (!safelyBehind || (waitForAlignment && !aligned)) return State.WAITING;
            startTick = tick;
        }
        // With the default 60 ticks, a start at tick 100 finishes on the update at tick 160.
        if ((endWhenLeavingSide && !safelyBehind) || tick - startTick >= durationTicks) {
            finished = true;
            return State.FINISHED;
        }
        return aligned ? State.FIRING : State.PAUSED;
    }

    public boolean started() { return startTick >= 0; }
    public boolean contains(final long tick) {
        // True for ticks from the start through start plus duration minus one, and only until
        // update has marked the window finished.
        return started() && !finished && tick >= startTick && tick - startTick < durationTicks;
    }
}
