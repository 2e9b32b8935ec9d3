// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle;

import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * A trail behind the emitter's head. Each tick the samples ({@link #rawTails}) age by one tick
 * and expire; from the tick after the trail spawned (and its delay), a new sample is taken where
 * the head has moved; the samples' width and colour are
 * faded by their remaining life, and {@link #tails} becomes the smoothed curve that is drawn.
 */
public class TrailParticle implements IParticle {
    protected IParticleEmitter emitter;
    protected TailArray rawTails;
    protected TailArray tails;
    private final TrailConfig config;
    private int age;
    private boolean removed;
    private boolean dead;

    public TrailParticle(IParticleEmitter emitter, TrailConfig config) {
        this.emitter = emitter;
        this.config = config;
        this.rawTails = new TailArray();
        this.tails = rawTails;
    }

    /** Called once when the emitter spawns the trail. */
    public void setup() {
        age = 0;
        rawTails = new TailArray();
        tails = rawTails;
    }

    public IParticleEmitter getEmitter() {
        return emitter;
    }

    /** Ticks before the trail starts sampling. */
    public int getDelay() {
        return config.delay;
    }

    public Vector3fc getHeadPosition() {
        return emitter.transform().worldPosition();
    }

    /** Life, in ticks, of a new sample. */
    public Supplier<Float> getLifetimeSupplier() {
        return () -> config.lifetime;
    }

    /** The samples taken so far. */
    public TailArray getRawTails() {
        return rawTails;
    }

    /** The curve drawn this frame. */
    public TailArray getTails() {
        return tails;
    }

    @Override
    public void updateTick() {
        if (dead) return;
        rawTails.age();
        if (!removed && age > getDelay()) {
            Vector3fc head = getHeadPosition();
            if (rawTails.size() == 0 || rawTails.getPosition(rawTails.size() - 1).distance(head) >= config.minVertexDistance) {
                rawTails.add(new Tail(new Vector3f(head), getLifetimeSupplier().get(), new Vector4f(1.0F), config.width));
            }
        }
        age++;
        updateRawTailsProperties();
        tails = config.smooth ? generateSmoothPath(rawTails, new TailArray(), config.curvePointDistance) : rawTails;
        if (removed && rawTails.size() == 0) dead = true;
    }

    /** Fades each sample's width and alpha by its remaining share of life. */
    protected void updateRawTailsProperties() {
        for (Tail tail : rawTails.entries) {
            float life = Math.clamp(tail.lifeTime / config.lifetime, 0.0F, 1.0F);
            tail.width = config.width * life;
            tail.color.w = life;
        }
    }

    /**
     * Adds the vertices to curvePoints with Catmull-Rom points between them, no more than
     * curvePointDistance apart, and returns curvePoints (or vertices themselves when there are
     * fewer than three).
     */
    protected TailArray generateSmoothPath(TailArray vertices, TailArray curvePoints, float curvePointDistance) {
        int count = vertices.size();
        if (count < 3) return vertices;
        for (int index = 0; index < count; index++) {
            Vector3f current = vertices.getPosition(index);
            curvePoints.add(new Tail(new Vector3f(current), vertices.getLifeTime(index),
                    new Vector4f(vertices.getColor(index)), vertices.getWidth(index)));
            if (index + 1 == count) continue;
            Vector3f previous = vertices.getPosition(Math.max(0, index - 1));
            Vector3f next = vertices.getPosition(index + 1);
            Vector3f afterNext = vertices.getPosition(Math.min(count - 1, index + 2));
            int segments = (int) Math.ceil(current.distance(next) / Math.max(curvePointDistance, 0.01F));
            for (int segment = 1; segment < segments; segment++) {
                float t = segment / (float) segments;
                Vector3f position = new Vector3f(
                        catmullRom(previous.x, current.x, next.x, afterNext.x, t),
                        catmullRom(previous.y, current.y, next.y, afterNext.y, t),
                        catmullRom(previous.z, current.z, next.z, afterNext.z, t));
                curvePoints.add(new Tail(position,
                        vertices.getLifeTime(index) + (vertices.getLifeTime(index + 1) - vertices.getLifeTime(index)) * t,
                        new Vector4f(vertices.getColor(index)).lerp(vertices.getColor(index + 1), t),
                        vertices.getWidth(index) + (vertices.getWidth(index + 1) - vertices.getWidth(index)) * t));
            }
        }
        return curvePoints;
    }

    private static float catmullRom(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        return 0.5F * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                + (3 * p1 - p0 - 3 * p2 + p3) * t2 * t);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        tails.renderInternal(buffer, camera, partialTicks);
    }

    @Override
    public boolean isAlive() {
        return !dead;
    }

    @Override
    public void remove(boolean force) {
        removed = true;
        if (force) {
            rawTails = new TailArray();
            tails = rawTails;
            dead = true;
        }
    }

    @Override
    public AABB getBoundingBox() {
        AABB box = null;
        for (Tail tail : tails.entries) {
            AABB point = new AABB(tail.position.x, tail.position.y, tail.position.z,
                    tail.position.x, tail.position.y, tail.position.z).inflate(tail.width);
            box = box == null ? point : box.minmax(point);
        }
        return box;
    }

    /** One sample: position, remaining life in ticks, colour and width. */
    public static class Tail {
        public final Vector3f position;
        public float lifeTime;
        public final Vector4f color;
        public float width;

        public Tail(Vector3f position, float lifeTime, Vector4f color, float width) {
            this.position = position;
            this.lifeTime = lifeTime;
            this.color = color;
            this.width = width;
        }
    }

    /** The samples of this trail, oldest first. */
    public class TailArray {
        private final List<Tail> entries = new ArrayList<>();

        public int size() {
            return entries.size();
        }

        public void add(Tail tail) {
            entries.add(tail);
        }

        public Vector3f getPosition(int index) {
            return entries.get(index).position;
        }

        public float getLifeTime(int index) {
            return entries.get(index).lifeTime;
        }

        public Vector4f getColor(int index) {
            return entries.get(index).color;
        }

        public float getWidth(int index) {
            return entries.get(index).width;
        }

        /** One tick older; expired samples are dropped. */
        void age() {
            for (Tail tail : entries) {
                tail.lifeTime -= 1.0F;
            }
            entries.removeIf(tail -> tail.lifeTime <= 0.0F);
        }

        /** A strip through the samples, two vertices per sample, turned to face the camera. */
        public void renderInternal(VertexConsumer buffer, Camera camera, float partialTicks) {
            if (entries.size() < 2) return;
            Vec3 eye = camera.getPosition();
            Vector3f cameraPosition = new Vector3f((float) eye.x, (float) eye.y, (float) eye.z);
            for (int index = 0; index < entries.size(); index++) {
                Vector3f position = getPosition(index);
                Vector3f direction = new Vector3f(getPosition(Math.min(entries.size() - 1, index + 1)))
                        .sub(getPosition(Math.max(0, index - 1)));
                Vector3f normal = direction.cross(new Vector3f(cameraPosition).sub(position)).normalize();
                float half = getWidth(index) / 2;
                Vector3f left = new Vector3f(position).fma(-half, normal);
                Vector3f right = new Vector3f(position).fma(half, normal);
                buffer.addVertex(left.x, left.y, left.z);
                buffer.addVertex(right.x, right.y, right.z);
            }
        }
    }
}
