/*
 * Calls CbcCachedContext.beginImpact when a CBC cannon projectile starts handling a hit on an
 * entity.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;

@Mixin(value = AbstractCannonProjectile.class, remap = false)
public abstract class CbcNativeEntityImpactMixin {
    /**
     * The injection is at entry, so the context is set before any of the original entity-hit code
     * runs.
     */
    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void aeroie$nativeEntityImpact(Entity entity, ProjectileContext context,
            CallbackInfoReturnable<Boolean> ci) { CbcCachedContext.beginImpact(); }
}
