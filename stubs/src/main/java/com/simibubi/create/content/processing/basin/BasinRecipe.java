// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/** A recipe run in a basin: items and fluids from its input, fluid results into its output tanks. */
public abstract class BasinRecipe implements Recipe<Object> {
    protected final ProcessingRecipeParams params;

    protected BasinRecipe(ProcessingRecipeParams params) {
        this.params = params;
    }

    @Override
    public List<Ingredient> getIngredients() {
        return params.ingredients;
    }

    public static boolean match(BasinBlockEntity basin, Recipe<?> recipe) {
        return apply(basin, recipe, true);
    }

    public static boolean apply(BasinBlockEntity basin, Recipe<?> recipe) {
        return apply(basin, recipe, false);
    }

    /** One item per ingredient, each fluid ingredient from one input tank, every result room in the output; test only checks. */
    private static boolean apply(BasinBlockEntity basin, Recipe<?> recipe, boolean test) {
        // Unlike Create's basin recipes, this stub never checks a required heat level from a blaze
        // burner under the basin before matching.
        if (!(recipe instanceof BasinRecipe basinRecipe)) return false;
        ItemStack[] items = new ItemStack[basin.inputInventory.getSlots()];
        for (int slot = 0; slot < items.length; slot++) items[slot] = basin.inputInventory.getStackInSlot(slot).copy();
        for (Ingredient ingredient : basinRecipe.getIngredients()) {
            int slot = 0;
            while (slot < items.length && !ingredient.test(items[slot])) slot++;
            if (slot == items.length) return false;
            items[slot].shrink(1);
        }
        FluidStack[] fluids = new FluidStack[basin.tanks.length];
        for (int tank = 0; tank < fluids.length; tank++) fluids[tank] = basin.tanks[tank].getFluid().copy();
        for (SizedFluidIngredient ingredient : basinRecipe.params.fluidIngredients) {
            int tank = 0;
            while (tank < BasinBlockEntity.INPUT_TANKS && !ingredient.test(fluids[tank])) tank++;
            if (tank == BasinBlockEntity.INPUT_TANKS) return false;
            fluids[tank].shrink(ingredient.amount());
        }
        // Only fluid results are placed; in Create a basin recipe's item results also go into the
        // basin's output inventory, which this stub never fills.
        for (FluidStack result : basinRecipe.params.fluidResults) {
            int tank = BasinBlockEntity.INPUT_TANKS;
            while (tank < fluids.length && !fluids[tank].isEmpty() && !(FluidStack.isSameFluidSameComponents(fluids[tank], result)
                    && fluids[tank].getAmount() + result.getAmount() <= basin.tanks[tank].getCapacity())) tank++;
            if (tank == fluids.length) return false;
            if (fluids[tank].isEmpty()) fluids[tank] = result.copy();
            else fluids[tank].grow(result.getAmount());
        }
        if (test) return true;
        for (int slot = 0; slot < items.length; slot++) basin.inputInventory.setStackInSlot(slot, items[slot]);
        for (int tank = 0; tank < fluids.length; tank++) basin.tanks[tank].setFluid(fluids[tank]);
        basin.sendData();
        return true;
    }
}
