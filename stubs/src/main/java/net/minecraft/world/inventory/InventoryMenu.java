// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory as a menu, one slot per inventory index. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Player owner) {
        super(null, 0);
        // Minecraft puts crafting and armor slots first, so its numbers differ.
        for (int slot = 0; slot < owner.getInventory().getContainerSize(); slot++) addSlot(new Slot(owner.getInventory(), slot, 0, 0));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
