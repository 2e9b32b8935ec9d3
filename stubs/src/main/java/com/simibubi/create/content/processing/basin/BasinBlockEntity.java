// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Nine input slots, two input tanks and two output tanks of 1000 mB; pipes fill the input and drain the output. */
public class BasinBlockEntity extends SmartBlockEntity {
    static final int INPUT_TANKS = 2;
    final ItemStackHandler inputInventory = new ItemStackHandler(9);
    final FluidTank[] tanks = {new FluidTank(1000), new FluidTank(1000), new FluidTank(1000), new FluidTank(1000)};
    /**
     * Only the nine input slots are offered here; Create's basin capability also covers its output
     * slots.
     */
    public final IItemHandler itemCapability = inputInventory;
    public final IFluidHandler fluidCapability = new IFluidHandler() {
        @Override
        public int getTanks() {
            return tanks.length;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tanks[tank].getFluid();
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            for (int tank = 0; tank < INPUT_TANKS; tank++) {
                if (FluidStack.isSameFluidSameComponents(tanks[tank].getFluid(), resource)) return tanks[tank].fill(resource, action);
            }
            for (int tank = 0; tank < INPUT_TANKS; tank++) if (tanks[tank].isEmpty()) return tanks[tank].fill(resource, action);
            return 0;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            for (int tank = INPUT_TANKS; tank < tanks.length; tank++) if (!tanks[tank].isEmpty()) return tanks[tank].drain(maxDrain, action);
            return FluidStack.EMPTY;
        }
    };

    public BasinBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * This stub adds no behaviours; Create's basin adds its filter and its input and output tank
     * behaviours here.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }
}
