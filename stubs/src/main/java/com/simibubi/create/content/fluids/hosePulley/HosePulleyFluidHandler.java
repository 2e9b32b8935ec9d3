// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids.hosePulley;

import com.simibubi.create.content.fluids.transfer.FluidDrainingBehaviour;
import com.simibubi.create.content.fluids.transfer.FluidFillingBehaviour;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** The hose pulley as a tank of one bucket: filling puts a source into the world at the hose's end, draining takes one out. */
public class HosePulleyFluidHandler implements IFluidHandler {
    private final FluidFillingBehaviour filler;
    private final FluidDrainingBehaviour drainer;
    private final Supplier<BlockPos> rootPosGetter;

    public HosePulleyFluidHandler(FluidFillingBehaviour filler, FluidDrainingBehaviour drainer, Supplier<BlockPos> rootPosGetter) {
        this.filler = filler;
        this.drainer = drainer;
        this.rootPosGetter = rootPosGetter;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // Always empty here; Create's handler keeps an internal tank and reports its contents.
        return FluidStack.EMPTY;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return resource.getAmount() >= 1000 && filler.tryDeposit(resource.getFluid(), rootPosGetter.get(), action.simulate()) ? 1000 : 0;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack returned = maxDrain < 1000 ? FluidStack.EMPTY : drainer.getDrainableFluid(rootPosGetter.get());
        // This stub has no infinite-source case, where Create drains a large enough body without
        // using it up.
        return !returned.isEmpty() && drainer.pullNext(rootPosGetter.get(), action.simulate()) ? returned : FluidStack.EMPTY;
    }
}
