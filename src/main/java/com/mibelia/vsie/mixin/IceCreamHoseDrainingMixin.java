/*
 * Tags ice cream drained by a Create hose pulley with the ingredient of the world block it comes
 * from. When getDrainableFluid returns, the block being drained is taken from the head of the
 * behaviour's queue, or from the root when the queue is empty. That block's ingredient is then
 * written onto the returned stack.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.IceCreamFlavor;
import com.mibelia.vsie.content.fluid.IceCreamLiquidBlockEntity;
import com.simibubi.create.content.fluids.transfer.FluidDrainingBehaviour;
import com.simibubi.create.content.fluids.transfer.FluidManipulationBehaviour;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import it.unimi.dsi.fastutil.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FluidDrainingBehaviour.class, remap = false)
public abstract class IceCreamHoseDrainingMixin extends FluidManipulationBehaviour {

    /**
     * Queue of positions waiting to be drained. Its first entry is treated as the block this call
     * drains.
     */
    @Shadow
    PriorityQueue<BlockPosEntry> queue;

    protected IceCreamHoseDrainingMixin(final SmartBlockEntity entity) {
        super(entity);
    }

    @Inject(method = "getDrainableFluid", at = @At("RETURN"))
    private void aeroie$ingredient(final BlockPos root, final CallbackInfoReturnable<FluidStack> callback) {
        final FluidStack fluid = callback.getReturnValue();
        // Stacks that are not ice cream, including the result of an empty drain, are returned
        // unchanged.
        if (!IceCreamFlavor.isIceCream(fluid)) {
            return;
        }

        final BlockPos selected = queue.isEmpty() ? root : queue.first().pos();
        final Level world = getWorld();
        // A missing world or an unloaded position leaves the stack without an ingredient, so no
        // chunk is read here.
        if (world == null || !world.isLoaded(selected)) {
            return;
        }

        final ResourceLocation ingredient = IceCreamLiquidBlockEntity.ingredientAt(world, selected);
        if (ingredient != null) {
            // The returned stack is changed in place, so the caller receives the ingredient
            // without any setReturnValue call.
            fluid.set(IceCreamFlavor.INGREDIENT.get(), ingredient);
        }
    }
}
