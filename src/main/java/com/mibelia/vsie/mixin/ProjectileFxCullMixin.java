/*
 * Makes Photon emitters whose effect executor is always visible report AABB.INFINITE as their
 * render bounding box, so any culling test made against that box passes.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.AeroIEEffectVisibility;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;

import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Emitter.class, remap = false)
public abstract class ProjectileFxCullMixin {
    @Inject(method = "getRenderBoundingBox",
            at = @At("HEAD"), cancellable = true)
    private void aeroie$keepAeroIEEffects(float partialTicks,
                                          CallbackInfoReturnable<AABB> cir) {
        Emitter emitter = (Emitter) (Object) this;
        // Other emitters fall through to Photon's own box computation; for the replaced ones,
        // partialTicks goes unused.
        if (AeroIEEffectVisibility.alwaysVisible(emitter.getEffectExecutor())) {
            cir.setReturnValue(AABB.INFINITE);
        }
    }
}
