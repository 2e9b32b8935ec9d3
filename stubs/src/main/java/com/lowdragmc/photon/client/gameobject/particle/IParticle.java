// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;

/** A particle owned by an emitter. */
public interface IParticle {
    void updateTick();

    /** Computes the particle's mesh for this frame and writes its vertices into the buffer. */
    void render(VertexConsumer buffer, Camera camera, float partialTicks);

    boolean isAlive();

    /** Forced: dead at once. Otherwise it stops growing and lives out. */
    void remove(boolean force);

    /** The world box the particle covers, or null when it covers nothing yet. */
    AABB getBoundingBox();
}
