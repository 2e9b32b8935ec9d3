/*
 * A single mixin covers both of Sable's sub-level render dispatchers and replaces
 * renderSectionLayer with a call to ControllerSubLevelRenderPolicy.renderBatches. The policy
 * receives the sub-levels, the shader and a flag for whether the dispatcher is the vanilla one.
 * Each batch it passes back is drawn by the original method, with all the other arguments
 * unchanged.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.client.ControllerSubLevelRenderPolicy;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.dispatcher.FancySubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes section-layer rendering through ControllerSubLevelRenderPolicy, which
 * hands the incoming sub-levels back in batches to the original method.
 */
@Mixin(value = {
        VanillaSubLevelRenderDispatcher.class,
        FancySubLevelRenderDispatcher.class
}, remap = false)
public abstract class SableControllerRenderMixin {
    @WrapMethod(method = "renderSectionLayer")
    private void vsie$renderControllerShips(
            Iterable<ClientSubLevel> subLevels,
            RenderType renderType,
            ShaderInstance shader,
            double cameraX, double cameraY, double cameraZ,
            Matrix4f modelView, Matrix4f projection, float partialTick,
            Operation<Void> original
    ) {
        ControllerSubLevelRenderPolicy.renderBatches(
                subLevels,
                shader,
                (Object) this instanceof VanillaSubLevelRenderDispatcher,
                batch -> original.call(
                        batch, renderType, shader,
                        cameraX, cameraY, cameraZ,
                        modelView, projection, partialTick
                )
        );
    }
}
