/*
 * Short-circuits Level's block and fluid lookups while ProjectileWorldQueryGuard is active on a
 * server level. Guarded projectile code then gets air or an empty fluid for positions judged
 * absent, without the original lookup running. Both injections share one absence test, which asks
 * CbcCachedContext when that is active and otherwise checks whether the chunk is already loaded.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;
import com.mibelia.vsie.foundation.projectile.ProjectileWorldQueryGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** During guarded projectile queries, positions in unloaded chunks read as air and empty fluid. */
@Mixin(value = Level.class, remap = false)
public abstract class ProjectileWorldQueryMixin {
    /**
     * Returns false outside a guarded query or on a non-server level, which leaves the original
     * lookup untouched. When CbcCachedContext is active, its answer is used as is.
     */
    private boolean aeroie$absent(BlockPos pos) {
        if (!ProjectileWorldQueryGuard.active()
                || !((Object) this instanceof ServerLevel level)) {
            return false;
        }
        if (CbcCachedContext.active()) {
            return CbcCachedContext.nonLoadingRead(level, pos);
        }
        // getChunkNow returns a chunk only if it is already loaded, so this check loads nothing.
        // Shifting by 4 turns block into chunk coordinates: x = 33 gives chunk 2, and x = -1 gives
        // chunk -1.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null;
    }

    @Inject(method = "getBlockState", at = @At("HEAD"), cancellable = true)
    private void aeroie$nonLoadingBlock(BlockPos pos,
                                        CallbackInfoReturnable<BlockState> result) {
        // Cancels at HEAD, so the original getBlockState never runs for an absent position.
        if (aeroie$absent(pos)) {
            result.setReturnValue(Blocks.AIR.defaultBlockState());
        }
    }

    @Inject(method = "getFluidState", at = @At("HEAD"), cancellable = true)
    private void aeroie$nonLoadingFluid(BlockPos pos,
                                        CallbackInfoReturnable<FluidState> result) {
        // Same absence test as the block lookup, so block and fluid reads agree on which positions
        // are treated as unloaded.
        if (aeroie$absent(pos)) {
            result.setReturnValue(Fluids.EMPTY.defaultFluidState());
        }
    }
}
