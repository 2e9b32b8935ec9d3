/*
 * Mixin accessor that exposes BlockBehaviour's dynamicShape flag, which tells whether a block's
 * shape is dynamic.
 */
package com.mibelia.vsie.mixin;

import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = BlockBehaviour.class, remap = false)
public interface BlockDynamicShapeAccessor {
    @Accessor("dynamicShape") boolean aeroie$hasDynamicShape();
}
