/*
 * Hooks two points of Photon's trail particle. After setup, a trail whose emitter is a
 * TrailEmitter, run by a ProjectileEffectExecutor with no start delay and with no per-particle
 * delay, gets one sample at its head. The shadowed tails field is then pointed at rawTails. Before
 * generateSmoothPath, trails whose executor is always visible skip Photon's smoothing. They
 * instead get a four-point interpolation through PhotonTrailMath, with the number of inserted
 * points per gap capped so the result stays bounded.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.AeroIEEffectVisibility;
import com.mibelia.vsie.foundation.client.PhotonTrailMath;
import com.mibelia.vsie.foundation.client.ProjectileEffectExecutor;
import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts Photon's trail samples: projectile trails get a head sample on setup,
 * and always-visible trails use a bounded spline subdivision.
 */
@Mixin(value = TrailParticle.class, remap = false)
public abstract class PhotonTrailMixin {
    /**
     * Shadowed from TrailParticle; after the setup hook below runs, tails and rawTails refer to
     * the same array.
     */
    @Shadow protected IParticleEmitter emitter;
    @Shadow protected TrailParticle.TailArray rawTails;
    @Shadow protected TrailParticle.TailArray tails;
    @Shadow protected abstract void updateRawTailsProperties();

    /**
     * Runs after setup returns, so the particle's delay and head position read here are the ones
     * setup left.
     */
    @Inject(method = "setup", at = @At("RETURN"))
    private void aeroie$keepSpawnSample(CallbackInfo ci) {
        var particle = (TrailParticle) (Object) this;
        // Any one of these ends the hook: an emitter that is not a TrailEmitter, an executor that
        // is not a ProjectileEffectExecutor, an executor start delay, or a positive particle
        // delay.
        if (!(emitter instanceof TrailEmitter)
                || !(emitter.getEffectExecutor() instanceof ProjectileEffectExecutor executor)
                || executor.hasStartDelay() || particle.getDelay() > 0) {
            return;
        }

        // Add a zero-length sample at the head position so the trail exists from its first tick.
        rawTails.add(new TrailParticle.Tail(new Vector3f(particle.getHeadPosition()),
                particle.getLifetimeSupplier().get(), new Vector4f(1f), 0.2f));
        // Called after the add so that whatever it derives from rawTails includes the new head
        // sample.
        updateRawTailsProperties();
        // From here on tails and rawTails are the same array, and changes to one are seen through
        // the other until tails is reassigned.
        tails = rawTails;
    }

    /**
     * The original is cancelled at HEAD only for always-visible executors; every other trail falls
     * through to Photon's own smoothing.
     */
    @Inject(method = "generateSmoothPath", at = @At("HEAD"), cancellable = true)
    private void aeroie$boundedSpline(TrailParticle.TailArray vertices,
                                       TrailParticle.TailArray curvePoints,
                                       float curvePointDistance,
                                       CallbackInfoReturnable<TrailParticle.TailArray> cir) {
        if (!AeroIEEffectVisibility.alwaysVisible(emitter.getEffectExecutor())) {
            return;
        }

        int count = vertices.size();
        // Two or fewer samples are returned unchanged, so a trail with a single gap is never
        // subdivided.
        if (count <= 2) {
            cir.setReturnValue(vertices);
            return;
        }

        TrailParticle particle = (TrailParticle) (Object) this;
        // TailArray is an inner class, so the new array is created bound to this particle.
        TrailParticle.TailArray smoothed = particle.new TailArray();
        // This caps the segments per gap so the total stays near 1024. For example, 5
        // vertices allow 1024 / 4 = 256 segments per gap, and 2000 vertices give 0, raised to 1,
        // so nothing is inserted.
        int maxSegments = count < 2 ? 1 : Math.max(1, 1024 / (count - 1));
        // Each input vertex is copied in order, and the interpolated points for the gap after it
        // are appended before the next vertex. The output therefore keeps every input vertex, in
        // its original order.
        for (int index = 0; index < count; index++) {
            Vector3f current = vertices.getPosition(index);
            smoothed.add(new TrailParticle.Tail(current, vertices.getLifeTime(index),
                    vertices.getColor(index), vertices.getWidth(index)));
            if (index + 1 == count) {
                continue;
            }

            Vector3f next = vertices.getPosition(index + 1);
            // Neighbours are clamped at the ends. At index 0, previous is the current point, and
            // on the last gap afterNext is next, so every gap has four points to interpolate
            // through.
            Vector3f previous = vertices.getPosition(Math.max(0, index - 1));
            Vector3f afterNext = vertices.getPosition(Math.min(count - 1, index + 2));
            // A gap judged straight gets one segment, which inserts nothing. Otherwise the
            // distance-based count is capped at maxSegments. For example, if subdivisions returns
            // 40 with a cap of 256, the gap gets 40 segments and 39 inserted points.
            int segments = PhotonTrailMath.straight(previous, current, next, afterNext)
                    ? 1
                    : Math.min(maxSegments,
                    PhotonTrailMath.subdivisions(current.distance(next), curvePointDistance));

            // The loop starts at 1 and stops before segments, so neither endpoint is duplicated.
            // With 4 segments, t takes the values 0.25, 0.5 and 0.75.
            for (int segment = 1; segment < segments; segment++) {
                float t = segment / (float) segments;
                Vector3f interpolated = new Vector3f(
                        PhotonTrailMath.interpolate(previous.x, current.x, next.x, afterNext.x, t),
                        PhotonTrailMath.interpolate(previous.y, current.y, next.y, afterNext.y, t),
                        PhotonTrailMath.interpolate(previous.z, current.z, next.z, afterNext.z, t));
                // Lifetime, colour and width blend linearly between the two gap ends, while
                // position uses the four-point curve. The colour is copied before lerp, so the
                // source vertex's colour is not mutated.
                smoothed.add(new TrailParticle.Tail(interpolated,
                        vertices.getLifeTime(index) * (1.0F - t) + vertices.getLifeTime(index + 1) * t,
                        new Vector4f(vertices.getColor(index)).lerp(vertices.getColor(index + 1), t),
                        vertices.getWidth(index) * (1.0F - t) + vertices.getWidth(index + 1) * t));
            }
        }
        cir.setReturnValue(smoothed);
    }
}
