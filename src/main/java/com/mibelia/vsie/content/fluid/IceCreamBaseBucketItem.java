/*
 * Bucket item for ice cream fluids that shows the flavor in its name and, after a successful
 * server-side placement, passes the poured fluid to IceCreamLiquidBlockEntity.placed.
 */
package com.mibelia.vsie.content.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

public class IceCreamBaseBucketItem extends BucketItem {
    public IceCreamBaseBucketItem(Fluid fluid, Item.Properties properties) {
        super(fluid, properties);
    }

    @Override
    public boolean emptyContents(Player player, Level level, BlockPos position,
                                 BlockHitResult hitResult, ItemStack container) {
        boolean placed = super.emptyContents(player, level, position, hitResult, container);
        if (placed && container != null && !level.isClientSide) {
            // The fluid is read through the item fluid handler that IceCreamFlavor registers,
            // which copies the bucket's flavor component onto the fluid, so the placed callback
            // receives the flavor.
            FluidUtil.getFluidContained(container).ifPresent(fluid ->
                    IceCreamLiquidBlockEntity.placed(level, position, fluid));
        }
        return placed;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation ingredient = stack.get(IceCreamFlavor.INGREDIENT.get());
        // Unflavored buckets keep the default name; flavored ones use the unfrozen bucket form of
        // the flavor name.
        return ingredient == null ? super.getName(stack) : IceCreamFlavor.name(ingredient, false, true);
    }
}
