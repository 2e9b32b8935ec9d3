/*
 * Wraps the renderer's shouldRender call inside the block entity dispatcher's render. A true from
 * the original is kept. A false is overturned only when all of these hold: the block entity is not
 * removed, it sits on a sub-level that ControllerSubLevelPolicy reports as having a controller, it
 * is still the block entity stored at its position, and its type accepts the block state found
 * there.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.foundation.ControllerSubLevelPolicy;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets block entities on controller sub-levels render when the renderer's own
 * distance check rejects them, provided they are still present and valid in the level.
 */
@Mixin(value = BlockEntityRenderDispatcher.class, remap = false)
public abstract class SableControllerBlockEntityDistanceMixin {
    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/renderer/blockentity/BlockEntityRenderer;shouldRender(Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/phys/Vec3;)Z"))
    private boolean vsie$keepDistantDevice(BlockEntityRenderer<BlockEntity> renderer,
                                           BlockEntity blockEntity, Vec3 camera,
                                           Operation<Boolean> original) {
        // The original check runs first, so the sub-level lookup only happens for block entities
        // it rejects.
        if (original.call(renderer, blockEntity, camera)) {
            return true;
        }

        // A removed block entity, or one with no level, is never forced to render.
        if (!blockEntity.isRemoved() && blockEntity.getLevel() != null) {
            SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(blockEntity.getLevel(), blockEntity.getBlockPos());
            // The identity comparison rejects a stale instance that has been replaced at the same
            // position, and isValid rejects one whose block has changed to a state its type does
            // not accept.
            return ControllerSubLevelPolicy.hasController(ship)
                    && blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) == blockEntity
                    && blockEntity.getType().isValid(
                            blockEntity.getLevel().getBlockState(blockEntity.getBlockPos()));
        }
        return false;
    }
}
