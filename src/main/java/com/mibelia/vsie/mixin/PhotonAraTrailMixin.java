/*
 * Changes Photon Ara trails so that, for emitters whose executor AeroIEEffectVisibility reports as
 * always visible, trail history advances once per game tick with a fixed 0.05 s step, which is one
 * twentieth of a second. Rendering for those trails passes zero delta time, so drawing a frame
 * never advances the history. Instead, each render appends a temporary head point snapped to the
 * current transform and removes it again at the render's return. For a ProjectileEffectExecutor
 * with no start delay, setup seeds the previous position and a first point right away. Endpoint
 * normalization and spline interpolation are routed to PhotonTrailMath for these owned trails; all
 * other trails keep Photon's behaviour.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.AeroIEEffectVisibility;
import com.mibelia.vsie.foundation.client.PhotonTrailMath;
import com.mibelia.vsie.foundation.client.ProjectileEffectExecutor;
import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailConfig;
import com.lowdragmc.photon.client.gameobject.emitter.aratrail.AraTrailEmitter;
import com.lowdragmc.photon.client.gameobject.particle.aratrail.AraTrailParticle;
import com.lowdragmc.photon.client.gameobject.particle.aratrail.ElasticArray;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AraTrailParticle.class, remap = false)
public abstract class PhotonAraTrailMixin {

    @Shadow
    @Final
    public IParticleEmitter emitter;

    @Shadow
    @Final
    public AraTrailConfig config;

    @Shadow
    @Final
    private ElasticArray<AraTrailParticle.Point> points;

    @Shadow
    protected boolean isRemoved;

    @Shadow
    private Vector3f nextV;

    @Shadow
    private Vector3f prevV;

    @Shadow
    public abstract Vector3f getWorldRight();

    @Shadow
    public abstract Vector3f getWorldPosition();

    @Shadow
    public abstract void setPrevPosition(Vector3f pos);

    /**
     * A shadowed private method. Mixin binds calls to the target's own method, so this body is
     * never run.
     */
    @Shadow
    private void updateDynamicData(float dt) {
        throw new AssertionError();
    }

    @Shadow
    private void updateVelocity(float dt) {
        throw new AssertionError();
    }

    @Shadow
    private void emissionStep(float dt) {
        throw new AssertionError();
    }

    @Shadow
    private void snapLastPointToTransform() {
        throw new AssertionError();
    }

    @Shadow
    private void updatePointsLifecycle(float dt) {
        throw new AssertionError();
    }

    /**
     * True only between appendFrameHead and removeFrameHead within a single render call.
     */
    @Unique
    private boolean aeroie$temporaryHead;

    /**
     * Records that the previous position has been seeded, so that updateTick seeds it only once.
     */
    @Unique
    private boolean aeroie$sampleReady;

    @Inject(method = "setup", at = @At("RETURN"))
    private void aeroie$keepSpawnSample(CallbackInfo callback) {
        // Seeding happens only for Ara trail emitters driven by a ProjectileEffectExecutor that
        // has no start delay and whose config emits points.
        if (!(emitter instanceof AraTrailEmitter)
            || !(emitter.getEffectExecutor() instanceof ProjectileEffectExecutor executor)
            || executor.hasStartDelay() || !config.emit) {
            return;
        }

        // Called with zero dt before the world position is read, and the previous position is set
        // to that same position.
        updateDynamicData(0);
        setPrevPosition(getWorldPosition());
        aeroie$sampleReady = true;
        // With no points yet, a first point is emitted at the current position, converted into
        // trail space.
        if (points.isEmpty()) {
            AraTrailParticle particle = (AraTrailParticle) (Object) this;
            particle.emitPoint(particle.getWorldToTrail().transformPosition(getWorldPosition()));
        }
    }

    @Unique
    private boolean aeroie$owned() {
        return AeroIEEffectVisibility.alwaysVisible(emitter.getEffectExecutor());
    }

    @Inject(method = "updateTick", at = @At("HEAD"))
    private void aeroie$sampleCompletedTick(CallbackInfo callback) {
        // Applies only to trails owned by always-visible executors.
        if (!aeroie$owned())
            return;
        updateDynamicData(0);
        if (!isRemoved) {
            if (!aeroie$sampleReady) {
                setPrevPosition(getWorldPosition());
                aeroie$sampleReady = true;
            }
            // Velocity is updated with the fixed tick step before the original updateTick body
            // runs.
            updateVelocity(0.05F);
        }
    }

    @Inject(method = "updateTick", at = @At("RETURN"))
    private void aeroie$advanceHistoryOnce(CallbackInfo callback) {
        if (!aeroie$owned())
            return;
        // Exactly one emission step and one lifecycle step happen per tick. Lifecycle still
        // advances after removal, so existing points keep going through their lifecycle.
        if (!isRemoved)
            emissionStep(0.05F);
        updatePointsLifecycle(0.05F);
    }

    @ModifyArg(
        method = "updatePhysics",
        at = @At(
            value = "INVOKE",
            target = "Lcom/lowdragmc/photon/client/gameobject/particle/aratrail/AraTrailParticle;physicsStep(F)V"
        ),
        index = 0
    )
    private float aeroie$fixedPhysicsStep(float original) {
        // Owned trails simulate physics with the fixed 0.05 s step, whatever delta the caller
        // passed.
        return aeroie$owned() ? 0.05F : original;
    }

    @Redirect(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lcom/lowdragmc/photon/client/gameobject/particle/aratrail/AraTrailParticle;getDeltaTime()F"
        )
    )
    private float aeroie$renderWithoutAdvancingHistory(AraTrailParticle particle) {
        // Other trails get the emitter delta divided by 20; for example, a delta of 1 gives 0.05.
        return aeroie$owned() ? 0 : emitter.getDeltaTime() / 20.0F;
    }

    @Inject(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Lcom/lowdragmc/photon/client/gameobject/particle/aratrail/AraTrailParticle;clearMeshData()V"
        )
    )
    private void aeroie$appendFrameHead(VertexConsumer consumer, Camera camera, float dt, CallbackInfo callback) {
        // The points.isEmpty check is needed because getLast reads from the list.
        if (!aeroie$owned() || isRemoved || !config.emit || points.isEmpty())
            return;

        // Temporary head point for this frame only, removed again after rendering
        points.add(points.getLast().copy());
        aeroie$temporaryHead = true;
        snapLastPointToTransform();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void aeroie$removeFrameHead(VertexConsumer consumer, Camera camera, float dt, CallbackInfo callback) {
        if (aeroie$temporaryHead) {
            // Removes the last element, which is the copy appended in appendFrameHead for this
            // render.
            points.removeAt(points.size() - 1);
            aeroie$temporaryHead = false;
        }
    }

    @Redirect(
        method = "updateSegmentMesh",
        at = @At(value = "INVOKE", target = "Lorg/joml/Vector3f;normalize()Lorg/joml/Vector3f;")
    )
    private Vector3f aeroie$finiteEndpointFrame(Vector3f vector) {
        if (!aeroie$owned())
            return vector.normalize();

        // nextV falls back to prevV, prevV falls back to nextV, and any other vector falls back to
        // the world right vector.
        var fallback = vector == nextV ? prevV : vector == prevV ? nextV : getWorldRight();
        return PhotonTrailMath.normalize(vector, fallback);
    }

    @Redirect(
        method = "getRenderablePoints",
        at = @At(
            value = "INVOKE",
            target = "Lcom/lowdragmc/photon/client/gameobject/particle/aratrail/AraTrailParticle$Point;catmullRom(FFFFF)F"
        )
    )
    private float aeroie$boundedSpline(float previous, float start, float end, float next, float t) {
        // Owned trails use PhotonTrailMath.interpolate in place of Photon's Catmull-Rom, with the
        // same five arguments.
        return aeroie$owned() ? PhotonTrailMath.interpolate(previous, start, end, next, t)
            : AraTrailParticle.Point.catmullRom(previous, start, end, next, t);
    }
}
