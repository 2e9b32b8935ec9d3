// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import it.unimi.dsi.fastutil.PriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectHeapPriorityQueue;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;

/** Takes fluid sources out of the world a bucket at a time, the highest and farthest from the root first. */
public class FluidDrainingBehaviour extends FluidManipulationBehaviour {
    PriorityQueue<BlockPosEntry> queue = new ObjectHeapPriorityQueue<>(
            Comparator.<BlockPosEntry>comparingInt(entry -> -entry.pos().getY()).thenComparingInt(entry -> -entry.distance()));
    private Fluid fluid;

    public FluidDrainingBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    /** The bucket of fluid the next pull would take; the cell it comes from heads the queue. */
    public FluidStack getDrainableFluid(BlockPos rootPos) {
        return pullNext(rootPos, true) ? new FluidStack(fluid, 1000) : FluidStack.EMPTY;
    }

    /** Empties the cell at the head of the queue (unless simulating); false when there is none. */
    public boolean pullNext(BlockPos root, boolean simulate) {
        Level level = getWorld();
        while (!queue.isEmpty() && !isSourceOf(level, queue.first().pos())) queue.dequeue();
        // The search is rebuilt in one go here; Create spreads it over ticks and checks whether
        // the body counts as infinite.
        if (queue.isEmpty()) rebuild(level, root);
        if (queue.isEmpty()) return false;
        // Only plain source blocks are taken; Create also drains waterlogged blocks.
        if (!simulate) level.setBlock(queue.dequeue().pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    private void rebuild(Level level, BlockPos root) {
        FluidState rootFluid = level.getFluidState(root);
        if (rootFluid.isEmpty()) return;
        fluid = rootFluid.getType();
        search(root, pos -> fluid.isSame(level.getFluidState(pos).getType()), entry -> {
            if (level.getFluidState(entry.pos()).isSource()) queue.enqueue(entry);
        });
        if (!queue.isEmpty()) fluid = level.getFluidState(queue.first().pos()).getType();
    }

    private boolean isSourceOf(Level level, BlockPos pos) {
        FluidState state = level.getFluidState(pos);
        return state.isSource() && state.getType() == fluid;
    }
}
