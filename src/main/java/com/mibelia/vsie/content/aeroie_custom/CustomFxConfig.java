package com.mibelia.vsie.content.aeroie_custom;

/**
 * FX settings of a bone point or a projectile. Kept free of boolean fields, because projectile
 * models round-trip it through NBT, where booleans come back as numbers.
 */
public final class CustomFxConfig {
    /** The FX path under {@link CustomFxResources#root()}, without ".fx"; blank means none. */
    public String fx = "";
}
