/*
 * Supplies muzzle speed and flight lifetime for enemy projectiles, read from a block's data tag or
 * from defaults. When Create Big Cannons is loaded, the defaults come from its steel autocannon
 * material; otherwise they are 60 m/s and 60 ticks. A lifetime set on a projectile is stored as a
 * tick countdown in its persistent data. tickBigCannonLifetime must be called once per tick to
 * count it down and discard the projectile when it runs out.
 */
package com.mibelia.vsie.content.misc.enemy_cannon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import rbasamoyai.createbigcannons.index.CBCAutocannonMaterials;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/** Speed and lifetime helpers for enemy projectiles, defaulting to CBC steel autocannon values when that mod is loaded. */
public final class EnemyWeaponBallistics {
    private static final String REMAINING_TICKS = "AeroIEEnemyRemainingFlightTicks";

    private EnemyWeaponBallistics() {}

    public static double defaultSpeed() {
        // The CBC base speed is per tick and is multiplied by 20 to get metres per second, the
        // unit every method here uses.
        return ModList.get().isLoaded("createbigcannons") ? CbcDefaults.speed() : 60.0;
    }

    public static int defaultLifetime() {
        return ModList.get().isLoaded("createbigcannons") ? CbcDefaults.lifetime() : 60;
    }

    public static boolean validSpeed(double metresPerSecond) {
        return Double.isFinite(metresPerSecond) && metresPerSecond > 0.0;
    }

    public static double speedOrDefault(double metresPerSecond) {
        return validSpeed(metresPerSecond) ? metresPerSecond : defaultSpeed();
    }

    public static double readSpeed(CompoundTag data) {
        // A missing key, or a stored speed that is zero, negative or NaN, falls back to the
        // default.
        return data.contains("ProjectileSpeed") ? speedOrDefault(data.getDouble("ProjectileSpeed")) : defaultSpeed();
    }

    public static int readLifetime(CompoundTag data) {
        // A stored lifetime is raised to at least 1, so 0 or -5 become 1 tick.
        return data.contains("ProjectileLifetimeTicks") ? Math.max(1, data.getInt("ProjectileLifetimeTicks")) : defaultLifetime();
    }

    public static void applyMuzzleSpeed(Entity projectile, double configuredMetresPerSecond) {
        Vec3 direction = projectile.getDeltaMovement().normalize();
        // Keeps the current direction and sets the length to the speed per tick. For example, 60
        // m/s becomes 60 / 20 = 3 blocks per tick.
        projectile.setDeltaMovement(direction.scale(speedOrDefault(configuredMetresPerSecond) / 20.0));
    }

    public static void setBigCannonLifetime(Entity projectile, int ticks) {
        // Ticks below 1 are stored as 1, so the projectile always survives at least until the next
        // countdown step.
        projectile.getPersistentData().putInt(REMAINING_TICKS, Math.max(1, ticks));
    }

    public static void tickBigCannonLifetime(Entity projectile) {
        if (!ModList.get().isLoaded("createbigcannons")) return;
        CbcDefaults.tick(projectile);
    }

    // Holds all CBC class references so they are only loaded when the mod is present.
    private static final class CbcDefaults {
        static double speed() {
            return CBCAutocannonMaterials.STEEL.properties().baseSpeed() * 20.0;
        }

        static int lifetime() {
            return Math.max(1, CBCAutocannonMaterials.STEEL.properties().projectileLifetime());
        }

        static void tick(Entity projectile) {
            if (projectile.level().isClientSide || projectile.isRemoved() || !(projectile instanceof AbstractBigCannonProjectile)) {
                return;
            }
            var data = projectile.getPersistentData();
            // Only projectiles given a lifetime through setBigCannonLifetime count down; all
            // others are left alone.
            if (!data.contains(REMAINING_TICKS)) return;
            // The count is reduced before the test. A stored 1 reaches 0 and is discarded on the
            // first call, so a lifetime of N removes the projectile on the Nth tick.
            int remaining = data.getInt(REMAINING_TICKS) - 1;
            if (remaining <= 0) projectile.discard();
            else data.putInt(REMAINING_TICKS, remaining);
        }
    }
}
