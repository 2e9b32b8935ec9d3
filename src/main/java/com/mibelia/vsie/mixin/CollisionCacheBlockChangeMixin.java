/*
 * After a chunk's setBlockState returns on a server level, passes the level and position to
 * TerrainCollisionCache.changed.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.TerrainCollisionCache;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LevelChunk.class, remap = false)
public abstract class CollisionCacheBlockChangeMixin {

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void aeroie$collisionChanged(BlockPos pos, BlockState state, boolean moving,
        CallbackInfoReturnable<BlockState> result) {

        LevelChunk chunk = (LevelChunk) (Object) this;
        // A null return from setBlockState is skipped, so only calls that report a replaced state
        // notify the cache. The instanceof test keeps client chunks out.
        if (result.getReturnValue() != null && chunk.getLevel() instanceof ServerLevel level)
            TerrainCollisionCache.changed(level, pos);
    }
}
