/*
 * Adds ice cream recipes, built as needed, to the mixing recipe candidates of a Create basin. On
 * the server, a basin needs packed ice and at least 1000 mB of milk-tagged fluid. When it has
 * both, addMatches uses FlavorParams to build one mixing recipe per distinct item in the basin,
 * caches each one per item in RECIPES, and keeps the recipes that BasinRecipe.match accepts. Each
 * recipe takes that item, one packed ice and 1000 mB of milk. It yields 1000 mB of ice cream base
 * tagged with the item's registry id. The matching recipes are merged with the caller's list and
 * sorted before they are returned.
 */
package com.mibelia.vsie.content.fluid;

import com.mibelia.vsie.registries.vsieFluids;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import net.neoforged.neoforge.items.IItemHandler;

public final class DynamicIceCreamMixing {
    /**
     * Any fluid in the c:milk tag counts as milk, so milk from different sources adds up in the
     * check below.
     */
    private static final TagKey<Fluid> MILK = TagKey.create(
            Registries.FLUID,
            ResourceLocation.fromNamespaceAndPath("c", "milk")
    );

    // Access-ordered cache of generated recipes, bounded to the 256 most recently used items
    private static final Map<Item, MixingRecipe> RECIPES = new LinkedHashMap<>(32, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Item, MixingRecipe> eldest) {
            return size() > 256;
        }
    };

    private DynamicIceCreamMixing() {
    }

    /**
     * Returns the caller's list unchanged whenever no flavored recipe applies, and a new list
     * otherwise, so callers must use the return value.
     */
    public static List<Recipe<?>> addMatches(BasinBlockEntity basin, List<Recipe<?>> vanilla) {
        // Recipes are built only on the server; a client-side basin or one without a level yields
        // the vanilla list.
        if (basin == null || basin.getLevel() == null || basin.getLevel().isClientSide) {
            return vanilla;
        }

        Level level = basin.getLevel();
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, basin.getBlockPos(), null);
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, basin.getBlockPos(), null);
        if (items == null || fluids == null) return vanilla;

        boolean hasIce = false;
        for (int i = 0; i < items.getSlots(); i++) {
            if (items.getStackInSlot(i).is(Items.PACKED_ICE)) {
                hasIce = true;
                break;
            }
        }
        if (!hasIce) return vanilla;

        // Milk is summed over every tank, so 600 mB in one tank and 400 mB in another together
        // reach the 1000 mB threshold.
        long milk = 0L;
        for (int tank = 0; tank < fluids.getTanks(); tank++) {
            FluidStack stack = fluids.getFluidInTank(tank);
            if (stack.is(MILK)) {
                milk += stack.getAmount();
            }
        }
        if (milk < 1000L) return vanilla;

        // The linked set drops duplicate items across slots and keeps slot order, so two stacks of
        // the same item produce one recipe; packed ice itself is also a candidate.
        LinkedHashSet<Item> ingredients = new LinkedHashSet<>();
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.isEmpty()) ingredients.add(stack.getItem());
        }

        List<Recipe<?>> result = new ArrayList<>();
        for (Item ingredient : ingredients) {
            // Reusing the cached recipe for an item means a new MixingRecipe is not built each
            // time the basin is checked.
            MixingRecipe recipe = RECIPES.computeIfAbsent(ingredient,
                    value -> new MixingRecipe(new FlavorParams(value)));
            if (BasinRecipe.match(basin, recipe)) result.add(recipe);
        }
        if (result.isEmpty()) return vanilla;

        // Flavored recipes are added before the vanilla ones and List.sort is stable, so flavored
        // recipes stay ahead of vanilla recipes that have the same number of ingredients; each
        // flavored recipe has two item ingredients.
        result.addAll(vanilla);
        // Recipes with more ingredients are tried first
        result.sort((first, second) -> Integer.compare(second.getIngredients().size(),
                first.getIngredients().size()));
        return result;
    }

    /**
     * Fills Create's protected parameter lists directly; the flavor exists only as the ingredient
     * component on the output fluid, which tells the bases of different items apart.
     */
    private static final class FlavorParams extends ProcessingRecipeParams {
        private FlavorParams(Item ingredient) {
            ingredients.add(Ingredient.of(ingredient));
            ingredients.add(Ingredient.of(Items.PACKED_ICE));
            fluidIngredients.add(SizedFluidIngredient.of(MILK, 1000));

            FluidStack flavor = new FluidStack(vsieFluids.ICE_CREAM_BASE.getSource(), 1000);
            flavor.set(IceCreamFlavor.INGREDIENT.get(), BuiltInRegistries.ITEM.getKey(ingredient));
            fluidResults.add(flavor);
        }
    }
}
