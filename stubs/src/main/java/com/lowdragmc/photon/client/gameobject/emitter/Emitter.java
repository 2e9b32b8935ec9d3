// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter;

import com.lowdragmc.photon.client.gameobject.FXObject;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;
import com.lowdragmc.photon.client.gameobject.particle.TileParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * A particle emitter. It emits for {@code duration} ticks (for ever when {@code looping}), then
 * stops; it dies once its particles are gone. This base spawns {@code rate} tile particles per
 * tick that fly along the emitter's +Y at {@code speed} blocks per tick for {@code particleLifetime}
 * ticks; trail emitters spawn a single trail instead.
 */
public class Emitter extends FXObject implements IParticleEmitter {
    public int duration = 100;
    public boolean looping;
    public float rate = 1.0F;
    public int particleLifetime = 20;
    public float speed = 0.1F;

    protected final List<IParticle> particles = new ArrayList<>();
    protected boolean emitting = true;
    protected int age;
    private int ticks;
    private float lastFrameTime;
    private float deltaTime = 1.0F;
    private float spawnBudget;
    private boolean visible = true;

    public Emitter() {
        super("emitter");
    }

    @Override
    public float getDeltaTime() {
        return deltaTime;
    }

    @Override
    public List<IParticle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    public void addParticle(IParticle particle) {
        particles.add(particle);
    }

    /** Whether the last drawn frame kept this emitter (its render bounding box was in view). */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void updateTick() {
        if (!alive) return;
        deltaTime = 1.0F;
        ticks++;
        if (emitting) {
            emit();
            age++;
            if (!looping && age >= duration) stopEmitting(false);
        }
        for (IParticle particle : List.copyOf(particles)) {
            particle.updateTick();
        }
        particles.removeIf(particle -> !particle.isAlive());
        if (!emitting && particles.isEmpty()) alive = false;
    }

    @Override
    public void updateFrame(float partialTicks) {
        float now = ticks + partialTicks;
        deltaTime = Math.max(0.0F, now - lastFrameTime);
        lastFrameTime = now;
    }

    /** Spawns this tick's particles. */
    protected void emit() {
        spawnBudget += rate;
        Vector3f velocity = transform.worldRotation().transform(new Vector3f(0.0F, speed, 0.0F));
        while (spawnBudget >= 1.0F) {
            spawnBudget -= 1.0F;
            addParticle(new TileParticle(this, transform.worldPosition(), new Vector3f(velocity), particleLifetime));
        }
    }

    @Override
    public void remove(boolean force) {
        stopEmitting(force);
        if (force) {
            particles.clear();
            alive = false;
        }
    }

    private void stopEmitting(boolean force) {
        emitting = false;
        for (IParticle particle : particles) {
            particle.remove(force);
        }
    }

    /** The box around the emitter and its particles, used to cull it. */
    public AABB getRenderBoundingBox(float partialTicks) {
        Vector3f position = transform.worldPosition();
        AABB box = new AABB(position.x, position.y, position.z, position.x, position.y, position.z);
        for (IParticle particle : particles) {
            AABB bounds = particle.getBoundingBox();
            if (bounds != null) box = box.minmax(bounds);
        }
        return box.inflate(0.5);
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = super.serializeNBT(provider);
        tag.putInt("duration", duration);
        tag.putBoolean("looping", looping);
        tag.putFloat("rate", rate);
        tag.putInt("particleLifetime", particleLifetime);
        tag.putFloat("speed", speed);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        if (tag.contains("duration")) duration = tag.getInt("duration");
        looping = tag.getBoolean("looping");
        if (tag.contains("rate")) rate = tag.getFloat("rate");
        if (tag.contains("particleLifetime")) particleLifetime = tag.getInt("particleLifetime");
        if (tag.contains("speed")) speed = tag.getFloat("speed");
    }
}
