/*
 * Holds one battery's energy in a NeoForge EnergyStorage built from the subclass's capacity. The
 * one-argument constructor starts the storage empty and lets a single call move up to the whole
 * capacity in or out. Transfers that really move energy mark the block entity changed. The stored
 * amount is written under Energy and read back only when that key is present.
 */
package com.mibelia.vsie.content.storage.energybattery;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;

/** Energy up to the battery's size, offered as the block's energy storage and saved with it. */
public abstract class AbstractEnergyBatteryBlockEntity extends BlockEntity {
    private final EnergyStorage energy;

    protected AbstractEnergyBatteryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        // An anonymous subclass, so the storage can call setChanged on this block entity after
        // each real transfer.
        energy = new EnergyStorage(capacity) {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                int received = super.receiveEnergy(toReceive, simulate);
                // A simulated transfer, or one that moves nothing, leaves the block unmarked and
                // causes no save.
                if (received > 0 && !simulate) setChanged();
                return received;
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                int extracted = super.extractEnergy(toExtract, simulate);
                if (extracted > 0 && !simulate) setChanged();
                return extracted;
            }
        };
    }

    public EnergyStorage getEnergy() {
        return energy;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the amount is stored; the capacity always comes from the constructor.
        tag.put("Energy", energy.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Energy keeps the starting amount of 0.
        if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
    }
}
