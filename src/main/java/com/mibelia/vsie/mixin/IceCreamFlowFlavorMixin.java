/*
 * When a fluid spreads into a new block, copies the ice cream ingredient from the cell it came
 * from into the new cell's block entity. This runs on the server only, after spreadTo has placed
 * the fluid.
 */
package com.mibelia.vsie.mixin;

import com.mibelia.vsie.content.fluid.IceCreamLiquidBlock;
import com.mibelia.vsie.content.fluid.IceCreamLiquidBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FlowingFluid.class, remap = false)
public abstract class IceCreamFlowFlavorMixin {

    @Inject(method = "spreadTo", at = @At("RETURN"))
    private void aeroie$carryFlavor(final LevelAccessor level, final BlockPos pos, final BlockState oldState,
        final Direction direction, final FluidState fluid, final CallbackInfo callback) {

        // Client-side spreads and any fluid whose block is not an IceCreamLiquidBlock are left
        // alone.
        if (level.isClientSide() || !(fluid.createLegacyBlock().getBlock() instanceof IceCreamLiquidBlock)) {
            return;
        }

        // The source is the neighbour opposite the flow direction. For example, flow toward EAST
        // into pos reads from pos.west().
        final BlockPos from = pos.relative(direction.getOpposite());
        // The ingredient is copied only when the source still holds the same fluid type and the
        // target already has an ice cream block entity.
        if (level.getFluidState(from).getType().isSame(fluid.getType())
            && level.getBlockEntity(pos) instanceof IceCreamLiquidBlockEntity cell) {
            cell.setIngredient(IceCreamLiquidBlockEntity.ingredientAt(level, from));
        }
    }
}
