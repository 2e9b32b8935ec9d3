// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.item.crafting;

import java.util.Set;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Matches a stack of any of its items. */
public final class Ingredient {
    private final Set<Item> items;

    private Ingredient(Set<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(Set.of(items));
    }

    public boolean test(ItemStack stack) {
        // An ingredient of no items matches the empty stack in Minecraft, never here.
        return !stack.isEmpty() && items.contains(stack.getItem());
    }
}
