/*
 * Liquid block for the ice cream fluids that also holds a block entity storing a flavor
 * ingredient. When a cell is placed while IceCreamWorldPlacement has a current stack on this
 * thread, onPlace passes that stack to IceCreamLiquidBlockEntity.placed, which may copy its
 * ingredient onto the cell. When a cell is scooped into a bucket, the ingredient is read first and
 * then written onto the returned bucket as a data component, so the flavor carries over to the
 * item.
 */
package com.mibelia.vsie.content.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public final class IceCreamLiquidBlock extends LiquidBlock implements EntityBlock {

    public IceCreamLiquidBlock(final FlowingFluid fluid, final BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new IceCreamLiquidBlockEntity(pos, state);
    }

    @Override
    public void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState,
            final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A cell placed while a flavored stack is being put into the world (the hose pulley's fill)
        // takes that stack's flavor.
        final FluidStack placing = IceCreamWorldPlacement.current();
        if (placing != null) IceCreamLiquidBlockEntity.placed(level, pos, placing);
    }

    @Override
    public ItemStack pickupBlock(@Nullable final Player player, final LevelAccessor level,
            final BlockPos pos, final BlockState state) {
        // Read before super.pickupBlock, because picking up a source replaces it with air, and its
        // block entity goes with it.
        final ResourceLocation ingredient = IceCreamLiquidBlockEntity.ingredientAt(level, pos);
        final ItemStack bucket = super.pickupBlock(player, level, pos, state);
        // An empty result means nothing was picked up, so no flavor is added.
        if (!bucket.isEmpty() && ingredient != null) bucket.set(IceCreamFlavor.INGREDIENT.get(), ingredient);
        return bucket;
    }
}
