/*
 * Keeps three coupling modes as a bit mask along with the latest held inputs, and turns them into
 * a throttle value and assist flags. Callers push key state through input with the current tick.
 * tickThrottle first drops input that has gone stale, then moves the throttle once per tick.
 * forceAssist and torqueAssist replace the caller's normal flag with "not held" while their mode
 * is on. clearInput wipes both the inputs and the tick markers.
 */
package com.mibelia.vsie.content.controlseat;

public final class ControlSeatCoupling {

    /**
     * The mode constants are distinct bits, so they can be OR-ed together and tested
     * independently.
     */
    public static final int THROTTLE = 1;
    public static final int TORQUE = 2;
    public static final int FORCE = 4;

    public static final int RELEASE_TICKS = 20;

    private int modes;
    private boolean positive;
    private boolean negative;
    private boolean forceHeld;
    private boolean torqueHeld;
    /**
     * Long.MIN_VALUE marks "no input yet", which expireInput treats as expired.
     */
    private long lastInput = Long.MIN_VALUE;
    private long lastTick = Long.MIN_VALUE;

    public int modes() {
        return modes;
    }

    public void setModes(final int modes) {
        // Bits outside the three modes are dropped, so setModes(9) keeps only THROTTLE.
        this.modes = modes & (THROTTLE | TORQUE | FORCE);
    }

    public boolean enabled(final int mode) {
        return (modes & mode) != 0;
    }

    public void toggle(final int mode) {
        // XOR flips just the given bits and leaves the other modes as they were.
        setModes(modes ^ mode);
    }

    public void input(
            final boolean positive,
            final boolean negative,
            final boolean forceHeld,
            final boolean torqueHeld,
            final long tick) {
        this.positive = positive;
        this.negative = negative;
        this.forceHeld = forceHeld;
        this.torqueHeld = torqueHeld;
        this.lastInput = tick;
    }

    public void clearInput() {
        positive = negative = forceHeld = torqueHeld = false;
        lastInput = lastTick = Long.MIN_VALUE;
    }

    public int pressedThrottle() {
        // When both directions or neither are held, the result is 0.
        return positive == negative ? 0 : positive ? 100 : -100;
    }

    public int tickThrottle(final int current, final long tick) {
        expireInput(tick);
        // The lastTick guard makes repeated calls in the same tick return current unchanged, so
        // decay applies at most once per tick.
        if (!enabled(THROTTLE) || tick == lastTick) return current;
        lastTick = tick;
        final int pressed = pressedThrottle();
        if (pressed != 0) return pressed;
        // With nothing pressed the throttle eases toward zero by 5 per tick without overshooting,
        // for example 12, 7, 2, 0 or -3, 0.
        return current > 0 ? Math.max(0, current - 5) : Math.min(0, current + 5);
    }

    public boolean forceAssist(final boolean normal, final boolean suppressed) {
        // suppressed wins over everything, and with FORCE enabled holding the force key turns the
        // assist off.
        return !suppressed && (enabled(FORCE) ? !forceHeld : normal);
    }

    public boolean torqueAssist(final boolean normal) {
        return enabled(TORQUE) ? !torqueHeld : normal;
    }

    /** Drops held inputs once no input has arrived for more than 10 ticks. */
    private void expireInput(final long tick) {
        // A tick earlier than the last input is also treated as stale, which clears the held
        // flags.
        if (lastInput == Long.MIN_VALUE || tick < lastInput || tick - lastInput > 10L) {
            positive = negative = forceHeld = torqueHeld = false;
        }
    }
}
