/*
 * Changes three Entity behaviours for entities that implement CbcCachedEntity, and leaves all
 * other entities unchanged.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ServerPerformanceDiagnostics;
import com.mibelia.vsie.foundation.projectile.CbcCachedEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes CBC flight state independent: on the server, cached CBC entities move using only
 * already-loaded chunks, always tick and are not saved with the world.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class CbcEntityOwnershipMixin {
    /**
     * Wraps the chunk lookup inside setPosRaw, so moving a cached entity on the server never
     * triggers chunk loading.
     */
    @WrapOperation(method = "setPosRaw",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getChunk(II)Lnet/minecraft/world/level/chunk/LevelChunk;"))
    private LevelChunk aeroie$moveWithoutLoadingTerrain(Level level, int chunkX, int chunkZ,
            Operation<LevelChunk> original) {
        if ((Object)this instanceof CbcCachedEntity && level instanceof ServerLevel server) {
            // getChunkNow returns null for a chunk that is not loaded instead of loading it; each
            // such miss is counted for diagnostics and null is returned to setPosRaw.
            final LevelChunk loaded = server.getChunkSource().getChunkNow(chunkX, chunkZ);
            if (loaded == null) ServerPerformanceDiagnostics.noteCbcMovementMiss();
            return loaded;
        }
        // Other entities, and all client-side levels, keep the original lookup.
        return original.call(level, chunkX, chunkZ);
    }

    /**
     * Runs at entry, so on the server the original isAlwaysTicking logic is skipped and true is
     * returned.
     */
    @Inject(method = "isAlwaysTicking", at = @At("HEAD"), cancellable = true)
    private void aeroie$cbcStaysActive(CallbackInfoReturnable<Boolean> ci) {
        if ((Object)this instanceof CbcCachedEntity && !((Entity)(Object)this).level().isClientSide) {
            ci.setReturnValue(true);
        }
    }

    /**
     * Returning false keeps cached entities out of normal world saving; on the client the original
     * result stands.
     */
    @Inject(method = "shouldBeSaved", at = @At("HEAD"), cancellable = true)
    private void aeroie$cbcUsesIndependentSave(CallbackInfoReturnable<Boolean> ci) {
        if ((Object)this instanceof CbcCachedEntity && !((Entity)(Object)this).level().isClientSide) {
            ci.setReturnValue(false);
        }
    }
}
