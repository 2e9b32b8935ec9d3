// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.energy;

/** A store of energy units (FE). */
public interface IEnergyStorage {
    /** Adds up to the amount; returns what was (or, simulated, would be) taken in. */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Takes out up to the amount; returns what was (or, simulated, would be) taken out. */
    int extractEnergy(int toExtract, boolean simulate);

    /**
     * NeoForge's also declares getMaxEnergyStored, canReceive, canExtract.
     */
    int getEnergyStored();
}
