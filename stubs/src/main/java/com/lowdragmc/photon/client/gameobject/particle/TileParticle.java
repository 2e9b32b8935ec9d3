// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle;

import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/** A camera-facing quad that moves at a constant velocity (blocks per tick) for its lifetime in ticks. */
public class TileParticle implements IParticle {
    private final IParticleEmitter emitter;
    private final Vector3f position;
    private final Vector3f prevPosition;
    private final Vector3f velocity;
    private final int lifetime;
    private final float size = 0.25F;
    private int age;
    private boolean dead;

    public TileParticle(IParticleEmitter emitter, Vector3f position, Vector3f velocity, int lifetime) {
        this.emitter = emitter;
        this.position = new Vector3f(position);
        this.prevPosition = new Vector3f(position);
        this.velocity = new Vector3f(velocity);
        this.lifetime = lifetime;
    }

    public IParticleEmitter getEmitter() {
        return emitter;
    }

    @Override
    public void updateTick() {
        if (dead) return;
        prevPosition.set(position);
        position.add(velocity);
        if (++age >= lifetime) dead = true;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vector3f center = new Vector3f(prevPosition).lerp(position, partialTicks);
        Vector3f right = camera.rotation().transform(new Vector3f(size / 2, 0.0F, 0.0F));
        Vector3f up = camera.rotation().transform(new Vector3f(0.0F, size / 2, 0.0F));
        for (int corner = 0; corner < 4; corner++) {
            float side = corner == 0 || corner == 3 ? -1.0F : 1.0F;
            float height = corner < 2 ? -1.0F : 1.0F;
            Vector3f vertex = new Vector3f(center).fma(side, right).fma(height, up);
            buffer.addVertex(vertex.x, vertex.y, vertex.z);
        }
    }

    @Override
    public boolean isAlive() {
        return !dead;
    }

    @Override
    public void remove(boolean force) {
        if (force) dead = true;
    }

    @Override
    public AABB getBoundingBox() {
        return new AABB(position.x, position.y, position.z, position.x, position.y, position.z).inflate(size);
    }
}
