// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The colour handler of each item; -1 (no tint) for items without one. */
public class ItemColors {
    private final Map<Item, ItemColor> colors = new HashMap<>();

    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = colors.get(stack.getItem());
        return color == null ? -1 : color.getColor(stack, tintIndex);
    }

    public void register(ItemColor color, Item... items) {
        for (Item item : items) colors.put(item, color);
    }
}
