package com.mibelia.vsie.content.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Per-thread holder for the fluid stack currently being placed into the world.
 * {@link #begin} returns the previous value, which is restored by passing it to {@link #end}.
 */
public final class IceCreamWorldPlacement {

    /**
     * Each thread has its own value, so placements on different threads never see each other's
     * stack.
     */
    private static final ThreadLocal<FluidStack> CURRENT = new ThreadLocal<>();

    private IceCreamWorldPlacement() {}

    @Nullable
    public static FluidStack current() {
        return CURRENT.get();
    }

    /** Marks {@code fluid} as the identity of the fluid about to be placed into the world. */
    @Nullable
    public static FluidStack begin(final FluidStack fluid) {
        // Returns the outer value so nested begin/end pairs can restore it.
        final FluidStack previous = CURRENT.get();
        CURRENT.set(fluid);
        return previous;
    }

    public static void end(@Nullable final FluidStack previous) {
        // A null previous removes the entry instead of storing null, so the thread keeps no stack.
        if (previous == null) CURRENT.remove();
        else CURRENT.set(previous);
    }
}
