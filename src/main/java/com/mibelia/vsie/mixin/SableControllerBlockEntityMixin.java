/*
 * Wraps Sable's per-block-entity render on vanilla sub-levels. Block entities not on a controller
 * sub-level go through the original call unchanged. Those on one are drawn inside
 * AeroIEEffectRenderPolicy.renderUnlimited, with the main and crumbling buffer sources flushed
 * both before and after. This keeps vertices queued under the normal state separate from those
 * queued under the unlimited state.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ControllerSubLevelPolicy;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.foundation.client.AeroIEEffectRenderPolicy;
import com.mibelia.vsie.foundation.client.AeroIEPhotonRenderState;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.mixinhelpers.sublevel_render.vanilla.VanillaSubLevelBlockEntityRenderer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = VanillaSubLevelBlockEntityRenderer.class, remap = false)
public abstract class SableControllerBlockEntityMixin {
    /**
     * Shadowed from Sable's renderer; this wrapper only calls endBatch on its two buffer sources.
     */
    @Shadow @Final private RenderBuffers renderBuffers;

    @WrapMethod(method = "renderSingleBE")
    private void vsie$drawDistantBlockEntity(BlockEntity blockEntity, PoseStack poseStack,
                                             float partialTick, double cameraX, double cameraY,
                                             double cameraZ, Operation<Void> original) {
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(
                blockEntity.getLevel(), blockEntity.getBlockPos());
        // This early path neither flushes nor changes render state for block entities off
        // controller sub-levels.
        if (!ControllerSubLevelPolicy.hasController(ship)) {
            original.call(blockEntity, poseStack, partialTick, cameraX, cameraY, cameraZ);
            return;
        }

        // Flush pending buffers before and after drawing under the unlimited render state.
        renderBuffers.bufferSource().endBatch();
        renderBuffers.crumblingBufferSource().endBatch();
        AeroIEEffectRenderPolicy.renderUnlimited(AeroIEPhotonRenderState.INSTANCE, () -> {
            // The finally block makes sure that geometry queued during the call is flushed before
            // renderUnlimited returns, even if the original throws.
            try {
                original.call(blockEntity, poseStack, partialTick, cameraX, cameraY, cameraZ);
            } finally {
                renderBuffers.bufferSource().endBatch();
                renderBuffers.crumblingBufferSource().endBatch();
            }
        });
    }
}
