/*
 * Calls CbcCachedContext.beginImpact at the start of each sub-projectile hit in a projectile
 * burst.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

@Mixin(value = ProjectileBurst.class, remap = false)
public abstract class CbcNativeBurstImpactMixin {
    /**
     * Injected at entry, so it runs before the burst handles the hit.
     */
    @Inject(method = "onSubProjectileHit", at = @At("HEAD"))
    private void aeroie$nativeFragmentImpact(CallbackInfo ci) { CbcCachedContext.beginImpact(); }
}
