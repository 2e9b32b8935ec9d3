package com.mibelia.vsie.foundation.client;

import com.lowdragmc.photon.client.fx.EntityEffectExecutor;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Entity effect for a projectile. It starts only when the projectile's visual
 * claim succeeds.
 */
public class ProjectileEffectExecutor extends EntityEffectExecutor {
    public ProjectileEffectExecutor(FX fx, Level level, Entity entity, AutoRotate rotateType) {
        super(fx, level, ProjectileVisualClient.anchor(level, entity), rotateType);
        // Marking at construction makes alwaysVisible true for this executor from the start.
        AeroIEEffectVisibility.mark(this);
    }

    @Override
    public void start() {
        // When the claim fails, the base start is skipped entirely.
        if (ProjectileVisualClient.claim(entity, fx)) {
            super.start();
        }
    }

    public boolean hasStartDelay() {
        return this.delay > 0;
    }

    /**
     * After each tick, also updates the runtime root's frame while the entity
     * is alive so it follows the projectile.
     */
    @Override
    public void updateFXObjectTick(IFXObject object) {
        super.updateFXObjectTick(object);
        if (this.runtime != null && this.entity.isAlive()) {
            // Partial tick 0 aligns the root with the entity's position for the current tick.
            super.updateFXObjectFrame(this.runtime.root, 0.0F);
        }
    }

    @Override
    public void updateFXObjectFrame(IFXObject object, float partialTicks) {
        // The passed object is ignored and the whole runtime root is moved. Nothing moves once the
        // entity is dead or before a runtime exists.
        if (this.runtime != null && this.entity.isAlive()) {
            super.updateFXObjectFrame(this.runtime.root, partialTicks);
        }
    }
}
