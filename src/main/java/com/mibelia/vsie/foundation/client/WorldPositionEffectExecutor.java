/*
 * Runs a Photon effect from a world position drifting at constant velocity, moving only the root
 * object each tick. When allowMulti is off, start refuses a duplicate: another live executor in
 * the same level and block cell with the same FX instance or FX location. ACTIVE holds executors
 * weakly, so ones no longer referenced elsewhere drop out.
 */
package com.mibelia.vsie.foundation.client;

import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXEffectExecutor;
import com.lowdragmc.photon.client.gameobject.IFXObject;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class WorldPositionEffectExecutor extends FXEffectExecutor {

    private static final Set<WorldPositionEffectExecutor> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());
    private final Vec3 position;
    private final Vec3 velocityPerTick;
    private int age;

    public WorldPositionEffectExecutor(FX fx, Level level, Vec3 position, Vec3 velocityPerSecond) {
        super(fx, level);
        this.position = position;
        // Per-second velocity times 0.05 gives per-tick velocity at 20 ticks a second, e.g. 4
        // blocks/s upward becomes 0.2 per tick.
        this.velocityPerTick = velocityPerSecond.scale(0.05);
    }

    @Override
    public void start() {
        if (!allowMulti) {
            for (WorldPositionEffectExecutor executor : ACTIVE) {
                if (executor.level != level || executor.runtime == null || !executor.runtime.isAlive()) continue;
                // Block cells are compared, so any two positions inside the same block count as
                // one spot.
                if (BlockPos.containing(position).equals(BlockPos.containing(executor.position))
                        && (fx == executor.fx
                                || Objects.equals(fx.getFxLocation(), executor.fx.getFxLocation()))) return;
            }
        }
        this.runtime = this.fx.createRuntime();
        // The root starts at the base position plus offset, with no drift applied yet.
        this.runtime.root.updatePos(new Vector3f((float) position.x, (float) position.y, (float) position.z).add(this.offset));
        this.runtime.root.updateRotation(this.rotation);
        this.runtime.root.updateScale(this.scale);
        ACTIVE.add(this);
        this.runtime.emmit(this, this.delay);
    }

    @Override
    public void updateFXObjectTick(IFXObject object) {
        if (runtime == null || object != runtime.root) return;
        // age counts root ticks, so the first tick already places the root one velocity step out;
        // after 10 ticks at 0.2 upward it is 2 blocks higher.
        age++;
        object.updatePos(new Vector3f(
                (float) (position.x + velocityPerTick.x * age),
                (float) (position.y + velocityPerTick.y * age),
                (float) (position.z + velocityPerTick.z * age)).add(offset));
    }
}
