/*
 * Drives the trail effect for one cannon shell. The constructor copies the template FX so this
 * shell owns its settings, then sets up each trail emitter: its lifetime comes from the shell's
 * current speed, and emission is off once the shell is in the ground. Each tick and frame first
 * checks for impact. The first time the shell is grounded, the executor latches itself stopped and
 * destroys its runtime without forcing, and both update paths return early from then on. While the
 * shell flies, each tick reconfigures the object before the base update runs, so the trail
 * lifetime follows the shell's speed.
 */
package com.mibelia.vsie.content.misc.enemy_cannon.client;

import com.mibelia.vsie.content.misc.enemy_cannon.EnemyCannonTrailPolicy;
import com.mibelia.vsie.foundation.client.ProjectileEffectExecutor;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.photon.client.fx.EntityEffectExecutor;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailEmitter;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

/** Trail effect for enemy cannon shells that stops once the shell has landed. */
public final class EnemyCannonTrailExecutor extends ProjectileEffectExecutor {
    private boolean stopped;

    public EnemyCannonTrailExecutor(
        final FX template,
        final Level level,
        final Entity projectile
    ) {
        // The base class receives the copy, not the template, so the configure loop below changes
        // only this shell's instance.
        super(
            copy(template),
            level,
            projectile,
            EntityEffectExecutor.AutoRotate.NONE
        );
        // Configuring once at spawn means the first frame already has a speed-based lifetime and
        // the right emit flag.
        for (final IFXObject object :
            this.getFx().getFxData().objects()) {
            this.configure(object);
        }
    }

    /**
     * Gives each shell its own FX instance so per-shell trail settings
     * do not affect the shared template. The copy is rebuilt through NBT.
     */
    private static FX copy(
        final FX template
    ) {
        // Round-tripping through NBT with the frozen registry yields a separate FX whose objects
        // can be edited per shell; the location is set explicitly afterwards.
        final FX copy = new FX();
        copy.deserializeNBT(
            Platform.getFrozenRegistry(),
            template.serializeNBT(
                Platform.getFrozenRegistry()
            )
        );
        copy.setFxLocation(
            template.getFxLocation()
        );
        return copy;
    }

    private void configure(
        final IFXObject object
    ) {
        if (
            object instanceof
                AraTrailEmitter
                    trail
        ) {
            // Recomputed from the length of the shell's velocity each time configure runs, at
            // construction and on every tick before impact.
            trail.config.time =
                EnemyCannonTrailPolicy
                    .lifetimeSeconds(
                        entity
                            .getDeltaMovement()
                            .length()
                    );
            // Stop emitting new trail segments once the shell has landed.
            trail.config.emit =
                !isInGround(
                    entity
                );
        }
    }

    private static boolean isInGround(
        final Entity entity
    ) {
        // The mod check short-circuits, so CbcState, and with it AbstractBigCannonProjectile, is
        // only reached when that mod is loaded; without the mod, a shell never counts as grounded.
        return ModList
                .get()
                .isLoaded(
                    "createbigcannons"
                )
            && CbcState
                .inGround(
                    entity
                );
    }

    // Touches the optional CBC class only after its mod is loaded.
    private static final class
        CbcState {
        static boolean inGround(
            final Entity entity
        ) {
            return entity
                instanceof
                AbstractBigCannonProjectile
                    shell
                && shell
                    .isInGround();
        }
    }

    /**
     * stopped latches, so after the first impact the entity is not checked again and destroy runs
     * at most once.
     */
    private boolean stopOnImpact() {
        if (stopped) {
            return true;
        }
        if (
            isInGround(
                entity
            )
        ) {
            stopped = true;
            // Non-forced destroy: existing trails may fade out on their own.
            if (runtime != null) {
                runtime.destroy(
                    false
                );
            }
            return true;
        }
        return false;
    }

    @Override
    public void updateFXObjectTick(
        final IFXObject object
    ) {
        // Impact is checked before configure, so emitters are not reconfigured after the runtime
        // has been destroyed.
        if (stopOnImpact()) return;
        this.configure(object);
        super.updateFXObjectTick(object);
    }

    @Override
    public void updateFXObjectFrame(
        final IFXObject object,
        final float partialTicks
    ) {
        if (stopOnImpact()) return;
        super.updateFXObjectFrame(
            object,
            partialTicks
        );
    }
}
