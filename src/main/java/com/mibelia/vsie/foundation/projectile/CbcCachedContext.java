/*
 * Gives each thread a stack of scopes for the world queries of one managed projectile, so that
 * block reads can tell whether they must avoid loading chunks. enter opens a
 * ProjectileWorldQueryGuard for the level and makes the new context current. close closes that
 * guard and reinstates the context it replaced, so scopes must be closed in reverse order of
 * entry. While a context is current, beginRay and endRay bracket clip rays and beginImpact records
 * a hit; nonLoadingRead uses both.
 */
package com.mibelia.vsie.foundation.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Thread-local scope for the world queries of one managed CBC projectile.
 */
public final class CbcCachedContext implements AutoCloseable {
    /**
     * Innermost open context on this thread; each context keeps the one it replaced in previous.
     */
    private static final ThreadLocal<CbcCachedContext> CURRENT = new ThreadLocal<>();
    private final CbcCachedContext previous;
    private final ServerLevel level;
    private final ProjectileWorldQueryGuard guard;
    /**
     * Depth of nested clip rays in progress; beginRay and endRay must be paired.
     */
    private int rayDepth;
    private boolean impact;

    private CbcCachedContext(ServerLevel level) {
        this.level = level;
        this.previous = CURRENT.get();
        this.guard = ProjectileWorldQueryGuard.enter(level);
        CURRENT.set(this);
    }

    public static CbcCachedContext enter(ServerLevel level) {
        return new CbcCachedContext(level);
    }

    public static boolean active() {
        return CURRENT.get() != null;
    }

    public static void beginImpact() {
        CbcCachedContext context = CURRENT.get();
        if (context != null) context.impact = true;
    }

    public static void beginRay() {
        CbcCachedContext context = CURRENT.get();
        if (context != null) context.rayDepth++;
    }

    public static void endRay() {
        CbcCachedContext context = CURRENT.get();
        if (context != null) context.rayDepth--;
    }

    public static boolean nonLoadingRead(ServerLevel level, BlockPos pos) {
        CbcCachedContext context = CURRENT.get();
        if (context == null || context.level != level) return false;
        // Before an impact every read is non-loading. After an impact only reads
        // inside a clip ray stay non-loading; other reads may load chunks.
        if (context.rayDepth <= 0 && context.impact) return false;
        // True only when the chunk is not loaded yet. For example, pos (35, 64, -1) checks chunk
        // (2, -1), because >> 4 rounds negative values down.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null;
    }

    @Override public void close() {
        guard.close();
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
