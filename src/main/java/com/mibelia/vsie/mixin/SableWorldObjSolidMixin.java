/*
 * Intercepts Sable's static solidity test for voxel neighbourhoods. Any block that is a
 * WorldObjBlock, subclasses included, reports solid before the original runs, and every other
 * block gets the normal answer.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.worldobj.WorldObjBlock;

import dev.ryanhcode.sable.physics.chunk.VoxelNeighborhoodState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Treats world-object blocks as solid in Sable's voxel neighbourhood checks. */
@Mixin(value = VoxelNeighborhoodState.class, remap = false)
public abstract class SableWorldObjSolidMixin {
    @Inject(method = "isSolid", at = @At("HEAD"), cancellable = true)
    private static void vsie$retainDecoration(BlockGetter level, BlockPos pos,
                                              BlockState state,
                                              CallbackInfoReturnable<Boolean> returnable) {
        // The test is on the block rather than the state, so state properties never change the
        // result; the level and pos arguments are unused.
        if (state.getBlock() instanceof WorldObjBlock) {
            returnable.setReturnValue(true);
        }
    }
}
