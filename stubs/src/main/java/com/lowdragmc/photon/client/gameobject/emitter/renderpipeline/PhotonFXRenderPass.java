// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.renderpipeline;

import com.lowdragmc.photon.client.gameobject.particle.IParticle;

import java.util.Collection;

import net.minecraft.client.Camera;

/** One draw pass of the effect particles; drawing writes the particles' vertices into the pipeline's buffer. */
public class PhotonFXRenderPass {
    public static final PhotonFXRenderPass PARTICLES = new PhotonFXRenderPass();

    public void drawParticles(RenderPassPipeline pipeline, Collection<IParticle> particles, Camera camera, float partialTicks) {
        pipeline.beginBatch();
        for (IParticle particle : particles) {
            particle.render(pipeline.getBuffer(), camera, partialTicks);
            pipeline.drawn(particle);
        }
    }
}
