/*
 * Wraps the frustum sphere test in Sable's fancy occlusion update so that sections of a sub-level
 * with a controller always count as inside the frustum. For every other sub-level, the original
 * testSphere decides.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ControllerSubLevelPolicy;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.sublevel.render.fancy.FancySubLevelOcclusionData;
import dev.ryanhcode.sable.sublevel.render.fancy.FancySubLevelRenderData;

import foundry.veil.api.client.render.CullFrustum;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FancySubLevelOcclusionData.class, remap = false)
public abstract class SableControllerCullMixin {
    /**
     * Render data whose sub-level is checked; within one update, every sphere test asks about that
     * same sub-level.
     */
    @Shadow @Final private FancySubLevelRenderData data;

    @WrapOperation(method = "update",
            at = @At(value = "INVOKE",
                     target = "Lfoundry/veil/api/client/render/CullFrustum;testSphere(Lorg/joml/Vector3dc;F)Z"))
    private boolean vsie$keepControllerSections(CullFrustum frustum, Vector3dc center,
                                                float radius, Operation<Boolean> original) {
        // The || short-circuits, so for controller sub-levels the frustum is never queried, and
        // hasController is evaluated again on each call.
        return ControllerSubLevelPolicy.hasController(data.getSubLevel())
                || original.call(frustum, center, radius);
    }
}
