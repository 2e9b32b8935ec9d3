/*
 * Reports fluid poured into the world through a block fluid wrapper to
 * IceCreamLiquidBlockEntity.placed, using the wrapper's level and position.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.IceCreamLiquidBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.wrappers.BlockWrapper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockWrapper.class, remap = false)
public abstract class IceCreamFluidBlockWrapperMixin {

    @Shadow
    @Final
    protected Level world;

    @Shadow
    @Final
    protected BlockPos blockPos;

    @Inject(method = "fill", at = @At("RETURN"))
    private void aeroie$placed(FluidStack resource, IFluidHandler.FluidAction action, CallbackInfoReturnable<Integer> callback) {
        // Simulated fills are ignored. A fill of less than 1000 mB, one full block of fluid, does
        // not place a block and is skipped too. getReturnValueI gives the amount filled as an int,
        // without boxing.
        if (action.execute() && callback.getReturnValueI() >= 1000) {
            IceCreamLiquidBlockEntity.placed(world, blockPos, resource);
        }
    }
}
