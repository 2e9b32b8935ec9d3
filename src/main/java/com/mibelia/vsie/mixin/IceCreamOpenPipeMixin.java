/*
 * Carries ice cream ingredients through Create open-ended pipes in both directions. Fluid poured
 * out is reported to IceCreamLiquidBlockEntity.placed. Ice cream pulled in is tagged with the
 * ingredient read from the output block.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.IceCreamFlavor;
import com.mibelia.vsie.content.fluid.IceCreamLiquidBlockEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.simibubi.create.content.fluids.OpenEndedPipe;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = OpenEndedPipe.class, remap = false)
public abstract class IceCreamOpenPipeMixin {

    @Shadow
    private Level world;

    @Shadow
    private BlockPos outputPos;

    @WrapMethod(method = "provideFluidToSpace")
    private boolean aeroie$place(FluidStack fluid, boolean simulate, Operation<Boolean> original) {
        // The placement is reported only after a real, successful pour, so simulated or failed
        // attempts do not touch the block entity.
        boolean success = original.call(fluid, simulate);
        if (success && !simulate && world != null) {
            IceCreamLiquidBlockEntity.placed(world, outputPos, fluid);
        }

        return success;
    }

    @WrapMethod(method = "removeFluidFromSpace")
    private FluidStack aeroie$extract(boolean simulate, Operation<FluidStack> original) {
        // The ingredient is read before the original removal, because removing the fluid can
        // change the block at outputPos. Unloaded positions give no ingredient.
        ResourceLocation ingredient = world != null && world.isLoaded(outputPos)
            ? IceCreamLiquidBlockEntity.ingredientAt(world, outputPos) : null;
        FluidStack result = original.call(simulate);
        // The tag is written only when an ingredient was found and the removed fluid is ice cream,
        // such as a non-empty ice cream result.
        if (ingredient != null && IceCreamFlavor.isIceCream(result)) {
            result.set(IceCreamFlavor.INGREDIENT.get(), ingredient);
        }

        return result;
    }
}
