// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids.crafting;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** At least this amount of a fluid of the tag. */
public record SizedFluidIngredient(TagKey<Fluid> tag, int amount) {
    public static SizedFluidIngredient of(TagKey<Fluid> tag, int amount) {
        return new SizedFluidIngredient(tag, amount);
    }

    public boolean test(FluidStack stack) {
        return stack.is(tag) && stack.getAmount() >= amount;
    }
}
