/*
 * Lets DynamicIceCreamMixing add extra recipes to those the mechanical mixer finds for its basin.
 * The original result is passed through addMatches, and it is replaced only when a different list
 * comes back.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.DynamicIceCreamMixing;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MechanicalMixerBlockEntity.class, remap = false)
public abstract class DynamicIceCreamMixingMixin extends BasinOperatingBlockEntity {

    /**
     * Needed only so the class compiles against the BasinOperatingBlockEntity superclass.
     */
    protected DynamicIceCreamMixingMixin(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Inject(method = "getMatchingRecipes", at = @At("RETURN"), cancellable = true)
    private void aeroie$dynamicFlavors(final CallbackInfoReturnable<List<Recipe<?>>> callback) {
        final List<Recipe<?>> original = callback.getReturnValue();
        // When no basin is present, null is passed and addMatches has to handle that case.
        final var updated = DynamicIceCreamMixing.addMatches(getBasin().orElse(null), original);
        // This is a reference comparison. Returning the same list instance means nothing was
        // added, and the original result is left alone.
        if (updated != original) {
            callback.setReturnValue(updated);
        }
    }
}
