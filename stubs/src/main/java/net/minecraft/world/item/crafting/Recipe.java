// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item.crafting;

import java.util.List;

public interface Recipe<T> {
    /**
     * Abstract here; Minecraft gives a default empty list.
     */
    List<Ingredient> getIngredients();
}
