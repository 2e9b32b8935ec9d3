package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;
import com.mibelia.vsie.foundation.projectile.CbcCachedTerrain;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

/**
 * This overrides clip for every Level, client or server. Outside an active context it is the
 * default clip.
 */
@Mixin(value = Level.class, remap = false)
public abstract class CbcCachedRayMixin implements BlockGetter {
    // While a cached CBC context is active, rays go through the cached terrain, with the default clip as fallback.
    @Override
    public BlockHitResult clip(ClipContext context) {
        if (!CbcCachedContext.active()) return BlockGetter.super.clip(context);

        // Fallback for the cached terrain. It reruns the default clip with the context passed in
        // args[0].
        final Operation<BlockHitResult> nativeClip = args ->
            BlockGetter.super.clip((ClipContext)args[0]);
        return CbcCachedTerrain.clip(this, context, nativeClip);
    }
}
