// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.renderpipeline;

import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One frame of effect drawing: emitters whose render bounding box reaches within
 * {@link #VIEW_DISTANCE} blocks of the camera are kept and their particles drawn in one pass.
 * Nothing reaches a screen; the pipeline keeps the batch sizes.
 */
public class RenderPassPipeline {
    public static final double VIEW_DISTANCE = 256.0;

    private final List<IParticle> queued = new ArrayList<>();
    private final List<Integer> batches = new ArrayList<>();
    private final VertexConsumer buffer = new VertexConsumer() {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }
    };

    /** Culls the emitter and, if it is kept, queues its particles. */
    public void queue(Emitter emitter, Camera camera, float partialTicks) {
        Vec3 eye = camera.getPosition();
        AABB view = new AABB(eye.x, eye.y, eye.z, eye.x, eye.y, eye.z).inflate(VIEW_DISTANCE);
        boolean visible = emitter.getRenderBoundingBox(partialTicks).intersects(view);
        emitter.setVisible(visible);
        if (visible) queued.addAll(emitter.getParticles());
    }

    public void draw(Camera camera, float partialTicks) {
        if (queued.isEmpty()) return;
        PhotonFXRenderPass.PARTICLES.drawParticles(this, new ArrayList<>(queued), camera, partialTicks);
        queued.clear();
    }

    public VertexConsumer getBuffer() {
        return buffer;
    }

    void beginBatch() {
        batches.add(0);
    }

    void drawn(IParticle particle) {
        batches.set(batches.size() - 1, batches.get(batches.size() - 1) + 1);
    }

    /** Size of each drawParticles call this frame. */
    public List<Integer> getBatches() {
        return Collections.unmodifiableList(batches);
    }
}
