/*
 * Wraps Photon's particle draw pass so that particles AeroIEEffectVisibility reports as owned can
 * be drawn apart from the rest. The whole original call is replaced by renderBatches, which
 * receives the classification predicate and a callback. That callback reissues the original
 * drawParticles with a sub-collection in place of the full list, and keeps the pipeline, camera
 * and partial ticks unchanged.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.AeroIEEffectRenderPolicy;
import com.mibelia.vsie.foundation.client.AeroIEEffectVisibility;
import com.mibelia.vsie.foundation.client.AeroIEPhotonRenderState;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lowdragmc.photon.client.gameobject.emitter.renderpipeline.PhotonFXRenderPass;
import com.lowdragmc.photon.client.gameobject.emitter.renderpipeline.RenderPassPipeline;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;

import java.util.Collection;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Splits particles into batches; batches of owned particles are drawn under the
 * unlimited render state, the rest are drawn as usual.
 */
@Mixin(value = PhotonFXRenderPass.class, remap = false)
public abstract class PhotonDistantRenderMixin {
    /**
     * With WrapMethod the original body runs only through original.call, so a batch is drawn only
     * if renderBatches hands it to the callback.
     */
    @WrapMethod(method = "drawParticles")
    private void aeroie$drawWithoutViewDistance(RenderPassPipeline pipeline,
                                                Collection<IParticle> particles,
                                                Camera camera, float partialTicks,
                                                Operation<Void> original) {
        AeroIEEffectRenderPolicy.renderBatches(particles,
                AeroIEEffectVisibility::isOwnedParticle, (batch, alwaysVisible) -> {
                    Runnable draw = () -> original.call(pipeline, batch, camera, partialTicks);
                    if (alwaysVisible) {
                        // Only the draw call is wrapped in renderUnlimited, so that state covers
                        // the owned batch alone; batches on the else branch run with whatever
                        // state is already current.
                        AeroIEEffectRenderPolicy.renderUnlimited(AeroIEPhotonRenderState.INSTANCE,
                                draw);
                    } else {
                        draw.run();
                    }
                });
    }
}
