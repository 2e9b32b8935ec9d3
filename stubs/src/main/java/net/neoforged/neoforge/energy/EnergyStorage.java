// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.energy;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/** Energy up to a capacity, taken in and given out at most the capacity at a time; saved as one int. */
public class EnergyStorage implements IEnergyStorage, INBTSerializable<Tag> {
    protected int energy;
    protected int capacity;

    public EnergyStorage(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = Math.clamp(capacity - energy, 0, Math.max(toReceive, 0));
        if (!simulate) energy += received;
        return received;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = Math.clamp(energy, 0, Math.max(toExtract, 0));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public Tag serializeNBT(HolderLookup.Provider registries) {
        return NumericTag.valueOf(energy);
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, Tag tag) {
        // Any numeric tag is accepted here; NeoForge's EnergyStorage takes only an IntTag.
        if (!(tag instanceof NumericTag value)) throw new IllegalArgumentException("Can not deserialize to an instance that isn't the default implementation");
        energy = value.getAsInt();
    }
}
