/*
 * Calls CbcCachedContext.beginImpact at the start of CBC's custom explosion handling.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.createbigcannons.CreateBigCannons;

@Mixin(value = CreateBigCannons.class, remap = false)
public abstract class CbcNativeExplosionMixin {
    /**
     * Static injection, because handleCustomExplosion is a static method on the mod's main class.
     */
    @Inject(method = "handleCustomExplosion", at = @At("HEAD"))
    private static void aeroie$allowNativeExplosion(Level level, Explosion explosion,
            CallbackInfo ci) { CbcCachedContext.beginImpact(); }
}
