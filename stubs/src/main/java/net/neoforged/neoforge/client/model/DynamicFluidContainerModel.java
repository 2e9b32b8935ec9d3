// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidUtil;

public final class DynamicFluidContainerModel {
    private DynamicFluidContainerModel() {
    }

    /** Tints the fluid layer (tint index 1) of a fluid container with the contained fluid's colour. */
    public static class Colors implements ItemColor {
        @Override
        public int getColor(ItemStack stack, int tintIndex) {
            if (tintIndex != 1) return 0xFFFFFFFF;
            return FluidUtil.getFluidContained(stack).map(fluid -> IClientFluidTypeExtensions.of(fluid.getFluid()).getTintColor(fluid)).orElse(0xFFFFFFFF);
        }
    }
}
