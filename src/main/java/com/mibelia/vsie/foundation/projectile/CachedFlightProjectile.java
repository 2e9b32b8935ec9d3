package com.mibelia.vsie.foundation.projectile;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/**
 * Integration contract for adapters that choose the managed lifecycle.
 */
public interface CachedFlightProjectile {
    ManagedProjectile managedFlight();

    /** Restore the entity's state from saved managed data. */
    void restoreManaged(CompoundTag data, int elapsedGameTicks);

    /** Report a hit reached by the managed flight. */
    void managedHit(HitResult result);

    default void managedLaunchShip(UUID shipId) {}

    /**
     * Returns a new empty tag on each call, so adapters with nothing extra to save need no
     * override.
     */
    default CompoundTag managedData() {
        return new CompoundTag();
    }

    /** Called after each manager-owned movement step. */
    default void managedAfterMove(HitResult result) {}

    /**
     * The default cast assumes the implementer is an Entity; any other implementing class throws
     * ClassCastException when it expires.
     */
    default void managedExpire() {
        ((Entity) this).discard();
    }

    default List<ProjectileFxSpec> photonEffects() {
        return List.of();
    }
}
