// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.core;

/** Every registry of the game is built in here, so one access serves server and client alike. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
