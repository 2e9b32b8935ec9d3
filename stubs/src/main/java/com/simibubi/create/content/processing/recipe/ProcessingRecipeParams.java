// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.processing.recipe;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/** What a processing recipe takes and gives. */
public class ProcessingRecipeParams {
    public final List<Ingredient> ingredients = new ArrayList<>();
    public final List<SizedFluidIngredient> fluidIngredients = new ArrayList<>();
    /**
     * Only fluid results are held here; Create's params also carry item results, a processing
     * duration and a required heat level.
     */
    public final List<FluidStack> fluidResults = new ArrayList<>();

    protected ProcessingRecipeParams() {
    }
}
