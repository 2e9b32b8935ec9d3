package com.mibelia.vsie.content.worldobj;

/** Marks preview calls on the current thread; scopes may nest. */
public final class WorldObjPreviewScope implements AutoCloseable {
    /**
     * Nesting depth is tracked per thread, so a scope opened on one thread is invisible to others.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    public WorldObjPreviewScope() { DEPTH.set(DEPTH.get() + 1); }
    public static boolean active() { return DEPTH.get() > 0; }
    /**
     * Clamped at zero so an extra close cannot leave the depth negative.
     */
    @Override public void close() { DEPTH.set(Math.max(0, DEPTH.get() - 1)); }
}
