/*
 * Times each client runTick while a level is loaded and the game is not paused, and logs the
 * results once every ten seconds. beginFrame runs at the head of runTick and stamps the start
 * time. endFrame runs at the return and adds the elapsed time to counters for the current window.
 * Pausing or leaving the level sets every counter to zero, so the next window starts clean.
 */
package com.mibelia.vsie.mixin;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Minecraft.class, remap = false)
public abstract class ClientFramePerformanceMixin {

    /**
     * Start of the frame being timed. Zero means no frame is being timed, and endFrame then
     * ignores the tick.
     */
    @Unique
    private long aeroie$frameStart;

    /**
     * Start of the current ten-second window. Zero means no window is open yet.
     */
    @Unique
    private long aeroie$windowStart;

    @Unique
    private long aeroie$frames;

    @Unique
    private long aeroie$total;

    @Unique
    private long aeroie$max;

    @Unique
    private long aeroie$over50;

    @Inject(method = "runTick", at = @At("HEAD"))
    private void aeroie$beginFrame(boolean renderLevel, CallbackInfo ci) {
        Minecraft client = (Minecraft) (Object) this;
        // Resetting here throws away the partial window, so paused or menu time never enters the
        // averages.
        if (client.level == null || client.isPaused()) {
            aeroie$over50 = 0L;
            aeroie$max = 0L;
            aeroie$total = 0L;
            aeroie$frames = 0L;
            aeroie$windowStart = 0L;
            aeroie$frameStart = 0L;
            return;
        }

        aeroie$frameStart = System.nanoTime();
        // The first timed frame after a reset opens a new window.
        if (aeroie$windowStart == 0L)
            aeroie$windowStart = aeroie$frameStart;
    }

    @Inject(method = "runTick", at = @At("RETURN"))
    private void aeroie$endFrame(boolean renderLevel, CallbackInfo ci) {
        // Skips ticks where beginFrame returned early because of a pause or no level.
        if (aeroie$frameStart == 0L)
            return;

        long now = System.nanoTime();
        long elapsed = now - aeroie$frameStart;
        aeroie$frames++;
        aeroie$total += elapsed;
        aeroie$max = Math.max(aeroie$max, elapsed);
        // 50_000_000 ns is 50 ms.
        if (elapsed > 50_000_000L)
            aeroie$over50++;

        // 10_000_000_000 ns is ten seconds. For example, 200 frames totalling 2_000_000_000 ns log
        // meanFrameMs=10.0.
        if (now - aeroie$windowStart >= 10_000_000_000L) {
            Minecraft client = (Minecraft) (Object) this;
            LogUtils.getLogger().info(
                "[AeroIE Perf] CLIENT frames={} fps={} meanFrameMs={} maxFrameMs={} over50={}",
                aeroie$frames, client.getFps(),
                aeroie$total / 1_000_000.0 / Math.max(1L, aeroie$frames),
                aeroie$max / 1_000_000.0,
                aeroie$over50
            );
            // The next window starts from this tick's end time, so window boundaries follow the
            // actual flush moments.
            aeroie$windowStart = now;
            aeroie$over50 = 0L;
            aeroie$max = 0L;
            aeroie$total = 0L;
            aeroie$frames = 0L;
        }

        // Cleared so that a return without a matching head stamp is not counted.
        aeroie$frameStart = 0L;
    }
}
