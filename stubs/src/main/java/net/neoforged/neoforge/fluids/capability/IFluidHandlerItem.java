// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

/** A fluid handler of an item; filling or draining may turn it into another item. */
public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
