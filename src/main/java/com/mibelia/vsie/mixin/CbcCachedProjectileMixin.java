/*
 * Lets CBC cannon projectiles prepare cached terrain along the segment that one velocity step
 * covers from their current position, on the server only.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedEntity;
import com.mibelia.vsie.foundation.projectile.CbcCachedTerrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

@Mixin(value = AbstractCannonProjectile.class, remap = false)
public abstract class CbcCachedProjectileMixin implements CbcCachedEntity {

    @Shadow protected Vec3 nextVelocity;

    @Override
    public void aeroie$prepareCachedFlight() {
        final Entity self = (Entity)(Object)this;
        if (!(self.level() instanceof ServerLevel level)) return;

        // When nextVelocity is not set yet, the entity's current delta movement is used instead.
        final Vec3 velocity = nextVelocity == null ? self.getDeltaMovement() : nextVelocity;
        CbcCachedTerrain.prepare(
            level, self.position(), self.position().add(velocity));
    }
}
