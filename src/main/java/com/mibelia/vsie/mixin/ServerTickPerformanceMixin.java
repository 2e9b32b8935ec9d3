/*
 * Brackets each server tick with ServerPerformanceDiagnostics calls, both given the server
 * instance: begin at the start of tickServer and end where it returns.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ServerPerformanceDiagnostics;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinecraftServer.class, remap = false)
public abstract class ServerTickPerformanceMixin {
    @Inject(method = "tickServer", at = @At("HEAD"))
    private void aeroie$beginTick(BooleanSupplier haveTime, CallbackInfo ci) {
        ServerPerformanceDiagnostics.begin((MinecraftServer) (Object) this);
    }

    @Inject(method = "tickServer", at = @At("RETURN"))
    private void aeroie$endTick(BooleanSupplier haveTime, CallbackInfo ci) {
        ServerPerformanceDiagnostics.end((MinecraftServer) (Object) this);
    }
}
