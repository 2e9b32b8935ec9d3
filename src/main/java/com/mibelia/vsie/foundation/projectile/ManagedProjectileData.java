/*
 * Strips the per-flight keys from the given tag, changing that tag in place, and returns what the
 * configuration interner gives back for it. Effects lists are copied into an unmodifiable list
 * before they are interned.
 */
package com.mibelia.vsie.foundation.projectile;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class ManagedProjectileData {
    private static final WeakInterner<CompoundTag> CONFIGURATIONS = new WeakInterner<>();
    private static final WeakInterner<List<ProjectileFxSpec>> EFFECTS = new WeakInterner<>();
    /**
     * Keys removed by configuration, so two tags differing only in these entries become equal
     * before interning.
     */
    private static final String[] FLIGHT_KEYS = {
        "LifeTime", "Owner", "LeftOwner", "HasBeenShot", "LaunchSubLevelId",
        "LaunchDirX", "LaunchDirY", "LaunchDirZ"
    };

    private ManagedProjectileData() {}

    public static CompoundTag configuration(final CompoundTag freshData) {
        for (final String key : FLIGHT_KEYS) {
            freshData.remove(key);
        }
        return CONFIGURATIONS.intern(freshData);
    }

    public static List<ProjectileFxSpec> effects(final List<ProjectileFxSpec> effects) {
        return EFFECTS.intern(List.copyOf(effects));
    }
}
