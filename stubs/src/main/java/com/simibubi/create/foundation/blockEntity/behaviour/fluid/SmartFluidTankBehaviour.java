// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.foundation.blockEntity.behaviour.fluid;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** A fluid tank of a smart block entity, saved and synced with it under "Tank". */
public class SmartFluidTankBehaviour extends BlockEntityBehaviour {
    private final FluidTank tank;

    private SmartFluidTankBehaviour(SmartBlockEntity blockEntity, int capacity) {
        super(blockEntity);
        tank = new FluidTank(capacity) {
            @Override
            protected void onContentsChanged() {
                blockEntity.setChanged();
            }
        };
    }

    public static SmartFluidTankBehaviour single(SmartBlockEntity blockEntity, int capacity) {
        return new SmartFluidTankBehaviour(blockEntity, capacity);
    }

    public FluidTank getPrimaryHandler() {
        return tank;
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tank.readFromNBT(registries, tag.getCompound("Tank"));
    }
}
