// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.IFXObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Runs an FX on an entity: the root follows the entity (each tick at its current position, each
 * frame interpolated) and the effect ends when the entity is gone. Running executors are listed
 * per entity in {@link #CACHE} until their runtime ends.
 */
public class EntityEffectExecutor extends FXEffectExecutor {
    public static final Map<Entity, List<EntityEffectExecutor>> CACHE = new HashMap<>();

    protected final Entity entity;
    protected final AutoRotate autoRotate;

    public EntityEffectExecutor(FX fx, Level level, Entity entity, AutoRotate autoRotate) {
        super(fx, level);
        this.entity = entity;
        this.autoRotate = autoRotate;
    }

    @Override
    public void start() {
        List<EntityEffectExecutor> running = CACHE.get(entity);
        if (!allowMulti && running != null) {
            for (EntityEffectExecutor other : running) {
                if (other.runtime != null && other.runtime.isAlive()
                        && (other.fx == fx || Objects.equals(other.fx.getFxLocation(), fx.getFxLocation()))) {
                    return;
                }
            }
        }
        runtime = fx.createRuntime();
        follow(runtime.root, 1.0F);
        runtime.root.updateScale(scale);
        CACHE.computeIfAbsent(entity, key -> new ArrayList<>()).add(this);
        runtime.emmit(this, delay);
    }

    @Override
    public void updateFXObjectTick(IFXObject object) {
        if (runtime == null || object != runtime.root) return;
        if (!entity.isAlive()) {
            runtime.destroy(forcedDeath);
        } else {
            follow(object, 1.0F);
        }
    }

    @Override
    public void updateFXObjectFrame(IFXObject object, float partialTicks) {
        if (runtime != null && object == runtime.root && entity.isAlive()) {
            follow(object, partialTicks);
        }
    }

    @Override
    public void onRuntimeFinished(FXRuntime finished) {
        List<EntityEffectExecutor> running = CACHE.get(entity);
        if (running == null) return;
        running.remove(this);
        if (running.isEmpty()) CACHE.remove(entity);
    }

    private void follow(IFXObject object, float partialTicks) {
        object.updatePos(new Vector3f(
                (float) (entity.xo + (entity.getX() - entity.xo) * partialTicks),
                (float) (entity.yo + (entity.getY() - entity.yo) * partialTicks),
                (float) (entity.zo + (entity.getZ() - entity.zo) * partialTicks)).add(offset));
        Quaternionf turn = new Quaternionf();
        if (autoRotate == AutoRotate.XROT) {
            float yRot = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTicks;
            float xRot = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTicks;
            turn.rotateY((float) Math.toRadians(-yRot)).rotateX((float) Math.toRadians(xRot));
        }
        object.updateRotation(turn.mul(rotation));
    }

    public enum AutoRotate {
        /** Keeps the executor's rotation. */
        NONE,
        /** Turns the effect's +Z to the entity's look direction (yaw and pitch), then applies the executor's rotation. */
        XROT
    }
}
