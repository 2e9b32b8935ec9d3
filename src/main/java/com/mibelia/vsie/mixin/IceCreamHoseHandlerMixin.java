/*
 * While a real (non-simulated) fill of ice cream runs through a hose pulley's fluid handler, the
 * stack is registered with IceCreamWorldPlacement. The previous registration comes back when the
 * fill ends.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.IceCreamFlavor;
import com.mibelia.vsie.content.fluid.IceCreamWorldPlacement;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.simibubi.create.content.fluids.hosePulley.HosePulleyFluidHandler;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = HosePulleyFluidHandler.class, remap = false)
public abstract class IceCreamHoseHandlerMixin {

    @WrapMethod(method = "fill")
    private int aeroie$fill(FluidStack resource, IFluidHandler.FluidAction action,
        Operation<Integer> original) {
        // Simulated fills and other fluids go straight to the original method, with no
        // registration.
        if (!action.execute() || !IceCreamFlavor.isIceCream(resource)) {
            return original.call(resource, action);
        }

        // begin returns whatever was registered before. The finally block restores it even if the
        // fill throws, so nested fills leave the outer value in place.
        FluidStack previous = IceCreamWorldPlacement.begin(resource);
        try {
            return original.call(resource, action);
        } finally {
            IceCreamWorldPlacement.end(previous);
        }
    }
}
