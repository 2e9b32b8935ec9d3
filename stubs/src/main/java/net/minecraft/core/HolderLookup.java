// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while loading or saving data. */
    interface Provider {
    }
}
