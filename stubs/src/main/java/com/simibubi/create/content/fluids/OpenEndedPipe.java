// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** The open end of a pipe: what the pipe pushes out becomes a source in the cell beyond, and pulling takes one from there. */
public class OpenEndedPipe {
    private Level world;
    private BlockPos outputPos;
    private final IFluidHandler fluidHandler = new FluidTank(1000) {
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Only whole buckets are accepted, and nothing is buffered; Create's open end fills an
            // internal tank and places fluid once it is full.
            return resource.getAmount() >= 1000 && provideFluidToSpace(resource, action.simulate()) ? 1000 : 0;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return maxDrain < 1000 ? FluidStack.EMPTY : removeFluidFromSpace(action.simulate());
        }
    };

    public OpenEndedPipe(Level world, BlockPos pipePos, Direction side) {
        this.world = world;
        this.outputPos = pipePos.relative(side);
    }

    /** What the pipe network fills into and drains from at this end. */
    public IFluidHandler getProvidedFluidHandler() {
        return fluidHandler;
    }

    private boolean provideFluidToSpace(FluidStack fluid, boolean simulate) {
        if (world == null || !world.isLoaded(outputPos) || !(fluid.getFluid() instanceof FlowingFluid flowing)) return false;
        BlockState state = world.getBlockState(outputPos);
        FluidState there = state.getFluidState();
        if (!state.canBeReplaced() || there.isSource() || !there.isEmpty() && !flowing.isSame(there.getType())) return false;
        // This stub never waterlogs a block or vaporizes fluid; Create's open end does both.
        if (!simulate) world.setBlock(outputPos, flowing.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
        return true;
    }

    private FluidStack removeFluidFromSpace(boolean simulate) {
        if (world == null || !world.isLoaded(outputPos)) return FluidStack.EMPTY;
        FluidState there = world.getFluidState(outputPos);
        if (!there.isSource()) return FluidStack.EMPTY;
        if (!simulate) world.setBlock(outputPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return new FluidStack(there.getType(), 1000);
    }
}
