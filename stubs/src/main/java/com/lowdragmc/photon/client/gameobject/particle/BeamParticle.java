// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle;

import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A straight camera-facing strip between two world points, alive for its lifetime in ticks. */
public class BeamParticle implements IParticle {
    private final IParticleEmitter emitter;
    private final Vector3f from;
    private final Vector3f to;
    private final int lifetime;
    private final float width = 0.1F;
    private int age;
    private boolean dead;

    public BeamParticle(IParticleEmitter emitter, Vector3f from, Vector3f to, int lifetime) {
        this.emitter = emitter;
        this.from = new Vector3f(from);
        this.to = new Vector3f(to);
        this.lifetime = lifetime;
    }

    public IParticleEmitter getEmitter() {
        return emitter;
    }

    @Override
    public void updateTick() {
        if (!dead && ++age >= lifetime) dead = true;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 eye = camera.getPosition();
        Vector3f toCamera = new Vector3f((float) eye.x, (float) eye.y, (float) eye.z).sub(from);
        Vector3f side = new Vector3f(to).sub(from).cross(toCamera).normalize().mul(width / 2);
        Vector3f[] corners = {new Vector3f(from).sub(side), new Vector3f(from).add(side),
                new Vector3f(to).add(side), new Vector3f(to).sub(side)};
        for (Vector3f corner : corners) {
            buffer.addVertex(corner.x, corner.y, corner.z);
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
        return new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(width);
    }
}
