/*
 * Counts this thread's open scopes; active is true while any scope is open. Each instance
 * decrements the count at most once, so a second close does nothing, and the thread-local is
 * cleared at zero.
 */
package com.mibelia.vsie.foundation.projectile;

/** Thread-local, re-entrant scope flag for impacts that should not drop items. */
public final class DroplessImpactScope implements AutoCloseable {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    private boolean closed;
    private DroplessImpactScope() { DEPTH.set(DEPTH.get() + 1); }
    public static DroplessImpactScope enter() { return new DroplessImpactScope(); }
    public static boolean active() { return DEPTH.get() > 0; }
    @Override public void close() {
        if (closed) return;
        int depth = DEPTH.get() - 1;
        if (depth == 0) DEPTH.remove();
        else DEPTH.set(depth);
        closed = true;
    }
}
