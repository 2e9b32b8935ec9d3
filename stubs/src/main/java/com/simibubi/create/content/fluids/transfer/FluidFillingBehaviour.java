// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** Puts fluid sources into the world a bucket at a time, in the lowest free cell of the body at the root, up to the root's height. */
public class FluidFillingBehaviour extends FluidManipulationBehaviour {
    public FluidFillingBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    public boolean tryDeposit(Fluid fluid, BlockPos root, boolean simulate) {
        if (!(fluid instanceof FlowingFluid flowing)) return false;
        Level level = getWorld();
        List<BlockPosEntry> free = new ArrayList<>();
        // The search runs afresh on every call, and this stub never waterlogs or vaporizes, unlike
        // Create's filler.
        search(root, pos -> {
            if (pos.getY() > root.getY()) return false;
            FluidState there = level.getFluidState(pos);
            return there.isEmpty() ? level.getBlockState(pos).canBeReplaced() : fluid.isSame(there.getType());
        }, entry -> {
            if (!level.getFluidState(entry.pos()).isSource()) free.add(entry);
        });
        if (free.isEmpty()) return false;
        BlockPos target = free.stream().min(Comparator.<BlockPosEntry>comparingInt(entry -> entry.pos().getY())
                .thenComparingInt(BlockPosEntry::distance)).get().pos();
        if (!simulate) level.setBlock(target, flowing.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
        return true;
    }
}
