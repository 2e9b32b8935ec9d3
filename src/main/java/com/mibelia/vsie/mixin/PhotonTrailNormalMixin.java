/*
 * Gives each TailArray a reference to the TrailParticle passed to its constructor, and uses that
 * reference while rendering. For always-visible trails, the plain normalize call is replaced with
 * PhotonTrailMath.normalize, which is passed the emitter's right axis. Arrays with no owner, or
 * whose executor is not always visible, keep JOML's normalize.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.AeroIEEffectVisibility;
import com.mibelia.vsie.foundation.client.PhotonTrailMath;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TrailParticle.TailArray.class, remap = false)
public abstract class PhotonTrailNormalMixin {
    /**
     * Stays null if the constructor received null; the redirect then treats the array like one
     * that is not always visible.
     */
    @Unique private TrailParticle aeroie$owner;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void aeroie$captureOwner(TrailParticle particle, CallbackInfo ci) {
        this.aeroie$owner = particle;
    }

    /**
     * No ordinal is given, so every Vector3f.normalize call inside renderInternal passes through
     * this redirect.
     */
    @Redirect(method = "renderInternal",
            at = @At(value = "INVOKE", target = "Lorg/joml/Vector3f;normalize()Lorg/joml/Vector3f;"))
    private Vector3f aeroie$finiteNormal(Vector3f vector) {
        if (aeroie$owner == null
                || !AeroIEEffectVisibility.alwaysVisible(aeroie$owner.getEmitter().getEffectExecutor())) {
            return vector.normalize();
        }

        // Normalize with the emitter's right axis as fallback for degenerate vectors.
        return PhotonTrailMath.normalize(vector, aeroie$owner.getEmitter().transform().right());
    }
}
