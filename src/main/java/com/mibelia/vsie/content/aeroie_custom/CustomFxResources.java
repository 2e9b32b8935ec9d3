/*
 * Maps an FX path to its file in the AeroIE_custom/fx folder under the game directory, adding the
 * ".fx" extension; the class holds no state.
 */
package com.mibelia.vsie.content.aeroie_custom;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Locates the custom Photon FX files (gzip NBT) that "aeroie_custom:<path>" references name. */
public final class CustomFxResources {
    private CustomFxResources() {}

    public static Path root() { return FMLPaths.GAMEDIR.get().resolve("AeroIE_custom").resolve("fx"); }

    /**
     * For example, "shots/muzzle" resolves to ".../AeroIE_custom/fx/shots/muzzle.fx".
     */
    public static Path resolve(String fxPath) { return root().resolve(fxPath + ".fx"); }
}
