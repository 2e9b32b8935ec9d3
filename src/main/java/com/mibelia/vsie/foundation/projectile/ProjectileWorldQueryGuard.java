/*
 * Counts open server-side projectile query scopes per thread, and active() reports whether any is
 * open. enter on a client level opens an inactive scope that changes nothing, and close undoes
 * only its own increment, so nested try-with-resources scopes unwind correctly.
 */
package com.mibelia.vsie.foundation.projectile;

import net.minecraft.world.level.Level;

public final class ProjectileWorldQueryGuard implements AutoCloseable {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
    private final boolean active;

    private ProjectileWorldQueryGuard(boolean active) {
        this.active = active;
        if (active) DEPTH.set(DEPTH.get() + 1);
    }

    public static ProjectileWorldQueryGuard enter(Level level) {
        return new ProjectileWorldQueryGuard(!level.isClientSide());
    }

    public static boolean active() {
        return DEPTH.get() > 0;
    }

    @Override
    public void close() {
        if (active) DEPTH.set(DEPTH.get() - 1);
    }
}
