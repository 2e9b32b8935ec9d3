// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.FXObject;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.emitter.renderpipeline.RenderPassPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Camera;

/**
 * One running instance of an FX: a root object that the executor places, with the FX's objects
 * as its children. The host ticks all emitted runtimes with {@link #tickAll()} once per client
 * tick and draws them with {@link #renderAll(Camera, float)} once per frame.
 */
public class FXRuntime {
    private static final List<FXRuntime> LIVE = new ArrayList<>();

    public final FX fx;
    public final IFXObject root;
    private final List<IFXObject> objects;
    private IEffectExecutor executor;
    private int delay;
    private boolean emitted;
    private boolean alive = true;

    public FXRuntime(FX fx, List<IFXObject> objects) {
        this.fx = fx;
        this.root = new FXObject("root");
        this.objects = List.copyOf(objects);
        for (IFXObject object : this.objects) {
            object.transform().parent(root.transform());
        }
    }

    /** Starts the runtime for this executor after delay ticks. */
    public void emmit(IEffectExecutor executor, int delay) {
        if (emitted || !alive) return;
        this.executor = executor;
        this.delay = Math.max(0, delay);
        this.emitted = true;
        root.setEffectExecutor(executor);
        for (IFXObject object : objects) {
            object.setEffectExecutor(executor);
        }
        LIVE.add(this);
    }

    public boolean isAlive() {
        return alive;
    }

    /** Forced: ends everything now. Otherwise emitters stop and the runtime ends once their particles are gone. */
    public void destroy(boolean force) {
        if (!alive) return;
        root.remove(force);
        for (IFXObject object : objects) {
            object.remove(force);
        }
        if (force) finish();
    }

    /** The FX's objects in this runtime (the root's children). */
    public List<IFXObject> getObjects() {
        return objects;
    }

    public void tick() {
        if (!alive || !emitted) return;
        if (delay > 0) {
            delay--;
            return;
        }
        executor.updateFXObjectTick(root);
        for (IFXObject object : objects) {
            if (!alive) return;
            executor.updateFXObjectTick(object);
            object.updateTick();
        }
        if (alive && objects.stream().noneMatch(IFXObject::isAlive)) finish();
    }

    public void updateFrame(float partialTicks) {
        if (!alive || !emitted || delay > 0) return;
        executor.updateFXObjectFrame(root, partialTicks);
        for (IFXObject object : objects) {
            executor.updateFXObjectFrame(object, partialTicks);
            object.updateFrame(partialTicks);
        }
    }

    private void finish() {
        alive = false;
        LIVE.remove(this);
        if (executor != null) executor.onRuntimeFinished(this);
    }

    /** Emitted runtimes that are still alive. */
    public static List<FXRuntime> live() {
        return Collections.unmodifiableList(LIVE);
    }

    public static void tickAll() {
        for (FXRuntime runtime : List.copyOf(LIVE)) {
            runtime.tick();
        }
    }

    /**
     * Runs the frame step of every runtime, culls emitters by their render bounding box and draws
     * the particles of the visible ones. Returns the frame's pipeline, which keeps what was drawn.
     */
    public static RenderPassPipeline renderAll(Camera camera, float partialTicks) {
        RenderPassPipeline pipeline = new RenderPassPipeline();
        for (FXRuntime runtime : List.copyOf(LIVE)) {
            runtime.updateFrame(partialTicks);
            if (!runtime.alive || runtime.delay > 0) continue;
            for (IFXObject object : runtime.objects) {
                if (object instanceof Emitter emitter && emitter.isAlive()) pipeline.queue(emitter, camera, partialTicks);
            }
        }
        pipeline.draw(camera, partialTicks);
        return pipeline;
    }

    /** Ends every runtime at once (e.g. when the host leaves a level). */
    public static void destroyAll() {
        for (FXRuntime runtime : List.copyOf(LIVE)) {
            runtime.destroy(true);
        }
    }
}
