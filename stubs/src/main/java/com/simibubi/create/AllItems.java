// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.equipment.symmetryWand.SymmetryWandItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Create's items that vsie uses, registered when this class loads. */
public final class AllItems {
    /**
     * Registered straight into the item registry when this class loads, where Create registers
     * through Registrate.
     */
    public static final Entry<SymmetryWandItem> WAND_OF_SYMMETRY = new Entry<>(Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create", "wand_of_symmetry"), new SymmetryWandItem(new Item.Properties().stacksTo(1))));

    private AllItems() {
    }

    /** Loads this class and Create's components, before the registries freeze. */
    public static void register() {
        AllDataComponents.register();
    }

    /** A registered item. */
    public record Entry<T extends Item>(T get) {
        public boolean isIn(ItemStack stack) {
            return stack.is(get);
        }
    }
}
