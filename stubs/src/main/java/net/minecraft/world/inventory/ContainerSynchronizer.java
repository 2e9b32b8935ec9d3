// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Where a server menu sends its slots' changes: the client of the player whose menu it is. */
public interface ContainerSynchronizer {
    /**
     * Minecraft's also sends initial contents, the carried stack and data.
     */
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);
}
