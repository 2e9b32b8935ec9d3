/*
 * Fluid type for the ice cream fluids whose buckets and display names follow the flavor component
 * on the fluid stack.
 */
package com.mibelia.vsie.content.fluid;

import com.mibelia.vsie.registries.vsieFluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public class IceCreamFluidType extends FluidType {
    public IceCreamFluidType(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getBucket(FluidStack fluid) {
        // Ice cream stacks get a bucket that carries their flavor; other stacks use the default
        // bucket.
        return IceCreamFlavor.isIceCream(fluid) ? IceCreamFlavor.bucket(fluid) : super.getBucket(fluid);
    }

    @Override
    public Component getDescription(FluidStack fluid) {
        ResourceLocation ingredient = fluid.get(IceCreamFlavor.INGREDIENT.get());
        // The frozen flag is true only for the ICE_CREAM fluid, so the base is named as unfrozen.
        return ingredient == null || !IceCreamFlavor.isIceCream(fluid) ? super.getDescription(fluid)
                : IceCreamFlavor.name(ingredient, vsieFluids.ICE_CREAM.is(fluid.getFluid()), false);
    }
}
