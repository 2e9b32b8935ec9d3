/*
 * Overrides Sable's block mass lookup at its start. Any state whose block is a WorldObjBlock,
 * subclasses included, returns 1.0 without the original running. All other states keep their
 * normal mass.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.worldobj.WorldObjBlock;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives world-object blocks a fixed mass of 1. */
@Mixin(value = PhysicsBlockPropertyHelper.class, remap = false)
public abstract class SableWorldObjMassMixin {
    @Inject(method = "getMass", at = @At("HEAD"), cancellable = true)
    private static void vsie$anchorMass(BlockGetter level, BlockPos pos,
                                        BlockState state,
                                        CallbackInfoReturnable<Double> returnable) {
        // The level and pos arguments are ignored and only the block decides, so every state of a
        // world-object block gets the same mass.
        if (state.getBlock() instanceof WorldObjBlock) {
            returnable.setReturnValue(1.0);
        }
    }
}
