/*
 * On the server, runs the tick of Create Big Cannons projectiles and projectile bursts inside a
 * CbcCachedContext opened for the entity's level, calling aeroie$prepareCachedFlight just before
 * the original tick. Entities that do not implement CbcCachedEntity, and any tick outside a
 * ServerLevel, run the original tick unchanged.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;
import com.mibelia.vsie.foundation.projectile.CbcCachedEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

/**
 * Each server tick of a cached CBC flight runs inside its cached context, after the terrain of its
 * next step has been prepared, so its world queries load no chunks until it hits something.
 */
@Mixin(value = {AbstractCannonProjectile.class, ProjectileBurst.class}, remap = false)
public abstract class CbcCachedTickMixin {
    @WrapMethod(method = "tick")
    private void aeroie$cachedFlightTick(Operation<Void> original) {
        // Both casts go through Object because the mixin class itself is neither type. If either
        // check fails, including every client-side tick, the plain tick runs instead.
        if (!((Object) this instanceof CbcCachedEntity cached)
                || !(((Entity) (Object) this).level() instanceof ServerLevel level)) {
            original.call();
            return;
        }
        // Try-with-resources closes the context even when preparation or the tick throws, so it
        // never stays open into later ticks. Preparation runs inside the context and before the
        // original call.
        try (CbcCachedContext ignored = CbcCachedContext.enter(level)) {
            cached.aeroie$prepareCachedFlight();
            original.call();
        }
    }
}
