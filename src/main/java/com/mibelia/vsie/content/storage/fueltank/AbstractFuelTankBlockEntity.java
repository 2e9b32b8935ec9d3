/*
 * Wraps one NeoForge FluidTank whose capacity comes from the subclass. Any fill or drain that
 * changes the contents marks the block entity changed through onContentsChanged. The contents are
 * written into and read from the block's own tag. The capacity is never stored and always comes
 * from the constructor.
 */
package com.mibelia.vsie.content.storage.fueltank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** One tank of fluid sized by the tank's size, offered as the block's fluid handler and saved with it. */
public abstract class AbstractFuelTankBlockEntity extends BlockEntity {
    private final FluidTank tank;

    protected AbstractFuelTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        tank = new FluidTank(capacity) {
            @Override
            protected void onContentsChanged() {
                // Without this the tank's new contents would not be flagged for saving.
                setChanged();
            }
        };
    }

    public FluidTank getTank() {
        return tank;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The tank writes its keys straight into the block's tag rather than into a sub-tag, so
        // any key added here must not clash with them.
        tank.writeToNBT(registries, tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tank.readFromNBT(registries, tag);
    }
}
