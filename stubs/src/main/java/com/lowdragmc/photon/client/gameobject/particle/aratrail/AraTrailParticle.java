// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle.aratrail;

import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailConfig;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A trail of points left by the emitter. Points are kept in trail space (world space here, so
 * {@link #getWorldToTrail()} is the identity). A new point is added once the emitter has moved
 * {@code config.minVertexDistance} from the last one; points live {@code config.time} seconds.
 * Each tick runs the point physics; each frame ({@link #render}) advances the history by the
 * frame's time, then builds the mesh: two vertices per drawn point, across the trail and facing
 * the camera. After removal no points are added, and the trail dies once its points are gone.
 */
public class AraTrailParticle implements IParticle {
    public final IParticleEmitter emitter;
    public final AraTrailConfig config;
    private final ElasticArray<Point> points = new ElasticArray<>();
    protected boolean isRemoved;
    private Vector3f nextV = new Vector3f();
    private Vector3f prevV = new Vector3f();
    private final Vector3f worldPosition = new Vector3f();
    private final Vector3f worldRight = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Vector3f prevPosition = new Vector3f();
    private final Vector3f velocity = new Vector3f();
    private final Matrix4f worldToTrail = new Matrix4f();
    private final List<Vector3f> meshData = new ArrayList<>();
    private boolean dead;

    public AraTrailParticle(IParticleEmitter emitter, AraTrailConfig config) {
        this.emitter = emitter;
        this.config = config;
    }

    /** Called once when the emitter spawns the trail. */
    public void setup() {
        updateDynamicData(0.0F);
        setPrevPosition(getWorldPosition());
    }

    /** A fresh vector each call. */
    public Vector3f getWorldPosition() {
        return new Vector3f(worldPosition);
    }

    /** A fresh vector each call. */
    public Vector3f getWorldRight() {
        return new Vector3f(worldRight);
    }

    public void setPrevPosition(Vector3f position) {
        prevPosition.set(position);
    }

    public Matrix4f getWorldToTrail() {
        return worldToTrail;
    }

    /** The frame step in seconds. */
    public float getDeltaTime() {
        return emitter.getDeltaTime() / 20.0F;
    }

    public void emitPoint(Vector3f trailPosition) {
        points.add(new Point(trailPosition, new Vector3f(velocity).mul(config.inertia), config.time));
    }

    /** A copy of the points, oldest first. */
    public List<Point> getPoints() {
        List<Point> copy = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            copy.add(points.get(i));
        }
        return copy;
    }

    private void updateDynamicData(float dt) {
        worldPosition.set(emitter.transform().worldPosition());
        worldRight.set(emitter.transform().right());
    }

    private void updateVelocity(float dt) {
        if (dt <= 0.0F) return;
        velocity.set(worldPosition).sub(prevPosition).div(dt);
        prevPosition.set(worldPosition);
    }

    private void emissionStep(float dt) {
        if (!config.emit) return;
        Vector3f position = getWorldToTrail().transformPosition(getWorldPosition());
        if (points.isEmpty() || points.getLast().position.distance(position) >= config.minVertexDistance) {
            emitPoint(position);
        }
    }

    private void snapLastPointToTransform() {
        if (!points.isEmpty()) points.getLast().position.set(getWorldToTrail().transformPosition(getWorldPosition()));
    }

    private void updatePointsLifecycle(float dt) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).life -= dt;
        }
        while (!points.isEmpty() && points.get(0).life <= 0.0F) {
            points.removeAt(0);
        }
        if (isRemoved && points.isEmpty()) dead = true;
    }

    @Override
    public void updateTick() {
        if (dead) return;
        updatePhysics(getDeltaTime());
        if (isRemoved && points.isEmpty()) dead = true;
    }

    protected void updatePhysics(float dt) {
        if (points.isEmpty()) return;
        physicsStep(dt);
    }

    /** Moves each point by its own velocity. */
    protected void physicsStep(float dt) {
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            point.position.fma(dt, point.velocity);
        }
    }

    protected void clearMeshData() {
        meshData.clear();
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        if (dead) return;
        float dt = getDeltaTime();
        updateDynamicData(dt);
        if (dt > 0.0F) {
            if (!isRemoved) {
                updateVelocity(dt);
                emissionStep(dt);
            }
            updatePointsLifecycle(dt);
        }
        clearMeshData();
        List<Point> renderable = getRenderablePoints();
        if (renderable.size() < 2) return;
        Vec3 eye = camera.getPosition();
        Vector3f cameraPosition = new Vector3f((float) eye.x, (float) eye.y, (float) eye.z);
        for (int index = 0; index < renderable.size(); index++) {
            updateSegmentMesh(renderable, index, cameraPosition);
        }
        for (Vector3f vertex : meshData) {
            buffer.addVertex(vertex.x, vertex.y, vertex.z);
        }
    }

    /** The points to draw: the stored points, with smoothness - 1 curve points between each pair. */
    protected List<Point> getRenderablePoints() {
        List<Point> renderable = new ArrayList<>();
        int count = points.size();
        int steps = Math.max(1, config.smoothness);
        for (int index = 0; index < count; index++) {
            Point current = points.get(index);
            renderable.add(current);
            if (index + 1 == count || steps == 1) continue;
            Point previous = points.get(Math.max(0, index - 1));
            Point next = points.get(index + 1);
            Point afterNext = points.get(Math.min(count - 1, index + 2));
            for (int step = 1; step < steps; step++) {
                float t = step / (float) steps;
                Point point = current.copy();
                point.position.set(
                        Point.catmullRom(previous.position.x, current.position.x, next.position.x, afterNext.position.x, t),
                        Point.catmullRom(previous.position.y, current.position.y, next.position.y, afterNext.position.y, t),
                        Point.catmullRom(previous.position.z, current.position.z, next.position.z, afterNext.position.z, t));
                point.life = current.life + (next.life - current.life) * t;
                renderable.add(point);
            }
        }
        return renderable;
    }

    /**
     * Adds the two vertices of one drawn point. prevV and nextV are the directions from the
     * previous point and to the next one (at the ends both are the one segment there); the
     * vertices lie across their sum, facing the camera, narrowing with the point's life.
     */
    protected void updateSegmentMesh(List<Point> renderable, int index, Vector3f cameraPosition) {
        Vector3f position = renderable.get(index).position;
        int last = renderable.size() - 1;
        Vector3f before = renderable.get(Math.max(0, index - 1)).position;
        Vector3f after = renderable.get(Math.min(last, index + 1)).position;
        prevV.set(position).sub(before);
        nextV.set(after).sub(position);
        if (index == 0) prevV.set(nextV);
        if (index == last) nextV.set(prevV);
        prevV.normalize();
        nextV.normalize();
        Vector3f tangent = new Vector3f(prevV).add(nextV);
        Vector3f side = tangent.cross(new Vector3f(cameraPosition).sub(position)).normalize();
        float half = config.width * Math.clamp(renderable.get(index).life / config.time, 0.0F, 1.0F) / 2;
        meshData.add(new Vector3f(position).fma(-half, side));
        meshData.add(new Vector3f(position).fma(half, side));
    }

    @Override
    public boolean isAlive() {
        return !dead;
    }

    @Override
    public void remove(boolean force) {
        isRemoved = true;
        if (force) {
            points.clear();
            dead = true;
        }
    }

    @Override
    public AABB getBoundingBox() {
        AABB box = null;
        for (int i = 0; i < points.size(); i++) {
            Vector3f position = points.get(i).position;
            AABB point = new AABB(position.x, position.y, position.z, position.x, position.y, position.z).inflate(config.width);
            box = box == null ? point : box.minmax(point);
        }
        return box;
    }

    /** A trail point: position in trail space, velocity (blocks per second) and remaining life in seconds. */
    public static class Point {
        public final Vector3f position;
        public final Vector3f velocity;
        public float life;

        public Point(Vector3f position, Vector3f velocity, float life) {
            this.position = position;
            this.velocity = velocity;
            this.life = life;
        }

        public Point copy() {
            return new Point(new Vector3f(position), new Vector3f(velocity), life);
        }

        public static float catmullRom(float p0, float p1, float p2, float p3, float t) {
            float t2 = t * t;
            return 0.5F * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                    + (3 * p1 - p0 - 3 * p2 + p3) * t2 * t);
        }
    }
}
