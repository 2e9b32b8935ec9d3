// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

/** One or more fluid tanks that can be read and filled. */
public interface IFluidHandler {
    /**
     * Lacks NeoForge's getTankCapacity, isFluidValid and drain by FluidStack.
     */
    int getTanks();

    FluidStack getFluidInTank(int tank);

    /** Returns the amount that was (or, simulated, would be) filled. */
    int fill(FluidStack resource, FluidAction action);

    /** Returns what was (or, simulated, would be) drained, at most maxDrain. */
    FluidStack drain(int maxDrain, FluidAction action);

    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }
}
