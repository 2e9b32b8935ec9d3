// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.lowdraglib2;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;

public final class Platform {
    private Platform() {
    }

    /** The registries used to read and write FX data. */
    public static HolderLookup.Provider getFrozenRegistry() {
        return RegistryAccess.BUILT_IN;
    }
}
