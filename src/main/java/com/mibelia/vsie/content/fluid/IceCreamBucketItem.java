/*
 * Drinkable bucket of frozen ice cream. Right-clicking starts a 32-tick drink, and finishing it
 * eats the food. For flavored buckets it then applies the flavor's effects from IceCreamEffects on
 * the server, and an empty bucket is returned when the stack is used up.
 */
package com.mibelia.vsie.content.fluid;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class IceCreamBucketItem extends IceCreamBaseBucketItem {
    /**
     * Food values used only for flavored buckets; unflavored ones fall back to the golden apple
     * properties given in the constructor.
     */
    private static final FoodProperties FLAVORED_FOOD = new FoodProperties.Builder()
            .nutrition(4).saturationModifier(1.2F).alwaysEdible().build();

    @Override
    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
        return stack.has(IceCreamFlavor.INGREDIENT.get()) ? FLAVORED_FOOD : super.getFoodProperties(stack, entity);
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation ingredient = stack.get(IceCreamFlavor.INGREDIENT.get());
        return ingredient == null ? super.getName(stack) : IceCreamFlavor.name(ingredient, true, true);
    }
    public IceCreamBucketItem(Fluid fluid, Item.Properties properties) {
        super(fluid, properties.food(Foods.GOLDEN_APPLE));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Replaces BucketItem's placing behaviour, so right-clicking starts consuming instead of
        // pouring the fluid.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The flavor is read before super runs, because eating can shrink the stack to empty and
        // lose its components.
        ResourceLocation ingredient = stack.get(IceCreamFlavor.INGREDIENT.get());
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (ingredient != null && !level.isClientSide) IceCreamEffects.apply(ingredient, entity);
        // A used-up stack turns into an empty bucket; otherwise the remaining stack is returned as
        // is.
        return result.isEmpty() ? new ItemStack(Items.BUCKET) : result;
    }
}
