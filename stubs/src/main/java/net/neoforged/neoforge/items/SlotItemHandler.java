// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot over a slot of an item handler. */
public class SlotItemHandler extends Slot {
    private final ItemStackHandler handler;
    private final int handlerSlot;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(null, index, x, y);
        // Only an ItemStackHandler works here, while NeoForge accepts any IItemHandler.
        this.handler = (ItemStackHandler) handler;
        this.handlerSlot = index;
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(handlerSlot);
    }

    @Override
    public void set(ItemStack stack) {
        handler.setStackInSlot(handlerSlot, stack);
    }
}
