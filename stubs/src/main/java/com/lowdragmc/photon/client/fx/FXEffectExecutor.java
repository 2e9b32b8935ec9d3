// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.IFXObject;

import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Runs an FX in a level: creates its runtime on start, placed at offset with rotation and scale. */
public class FXEffectExecutor implements IEffectExecutor {
    protected final FX fx;
    protected final Level level;
    protected FXRuntime runtime;
    protected Vector3f offset = new Vector3f();
    protected Quaternionf rotation = new Quaternionf();
    protected Vector3f scale = new Vector3f(1.0F);
    /** Ticks before the runtime starts. */
    protected int delay;
    /** Whether a second copy of the same effect may run on the same target. */
    protected boolean allowMulti;
    /** Whether the effect is killed at once (rather than fading out) when its target goes away. */
    protected boolean forcedDeath;

    public FXEffectExecutor(FX fx, Level level) {
        this.fx = fx;
        this.level = level;
    }

    public FX getFx() {
        return fx;
    }

    public FXRuntime getRuntime() {
        return runtime;
    }

    public void setRotation(Quaternionf rotation) {
        this.rotation = new Quaternionf(rotation);
    }

    public void setScale(Vector3f scale) {
        this.scale = new Vector3f(scale);
    }

    public void setForcedDeath(boolean forcedDeath) {
        this.forcedDeath = forcedDeath;
    }

    public void start() {
        runtime = fx.createRuntime();
        runtime.root.updatePos(new Vector3f(offset));
        runtime.root.updateRotation(rotation);
        runtime.root.updateScale(scale);
        runtime.emmit(this, delay);
    }

    @Override
    public void updateFXObjectTick(IFXObject object) {
    }

    @Override
    public void updateFXObjectFrame(IFXObject object, float partialTicks) {
    }
}
