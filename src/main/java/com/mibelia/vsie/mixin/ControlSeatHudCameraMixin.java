/*
 * At the end of each Camera.setup, hands the camera to
 * ControlSeatWorldHudRenderer.captureCameraFrame.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.controlseat.client.HUD.ControlSeatWorldHudRenderer;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, remap = false)
public abstract class ControlSeatHudCameraMixin {

    @Inject(method = "setup", at = @At("TAIL"))
    private void aeroie$captureSeatFrame(BlockGetter level, Entity entity,
        boolean detached, boolean reverse, float partialTick, CallbackInfo callback) {

        // Runs at TAIL, so position and rotation are already set for this frame when they are
        // captured.
        ControlSeatWorldHudRenderer.captureCameraFrame((Camera) (Object) this);
    }
}
