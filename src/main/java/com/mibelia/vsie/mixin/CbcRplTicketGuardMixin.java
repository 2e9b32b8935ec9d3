/*
 * Cancels RitchiesProjectileLib force-load queueing whenever CbcCachedContext is active.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.projectile.CbcCachedContext;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;

/** Skips RPL force-load tickets while a cached CBC context is active. */
@Mixin(value = RitchiesProjectileLib.class, remap = false)
public abstract class CbcRplTicketGuardMixin {
    @Inject(method = "queueForceLoad", at = @At("HEAD"), cancellable = true)
    private static void aeroie$noCbcAddonTickets(ServerLevel level, int chunkX, int chunkZ,
            CallbackInfo ci) {
        // Cancelling at entry drops the request entirely, and queueing outside an active context
        // is unchanged.
        if (CbcCachedContext.active()) ci.cancel();
    }
}
