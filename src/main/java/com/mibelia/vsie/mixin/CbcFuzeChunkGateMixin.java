/*
 * Adds CBC cached-context handling to Level. It calls beginImpact at the start of every explosion,
 * and while the cached context is active it reports every position as loaded.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, remap = false)
public abstract class CbcFuzeChunkGateMixin implements LevelReader {
    /**
     * Runs at entry of each explode call, before any explosion work.
     */
    @Inject(method = "explode", at = @At("HEAD"))
    private void aeroie$allowNativeVanillaExplosion(CallbackInfoReturnable<Explosion> ci) {
        CbcCachedContext.beginImpact();
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        // While the context is active, true is returned without checking the default; otherwise
        // the normal loaded-chunk check applies.
        return CbcCachedContext.active() || LevelReader.super.hasChunkAt(pos);
    }
}
