/*
 * Menu tied to one item stack. It stays open only while that exact stack instance, compared by
 * reference, is in the player's main hand or off hand. Shift-click transfer always returns an
 * empty stack, so it moves nothing.
 */
package com.mibelia.vsie.content.item.IFF;

import com.mibelia.vsie.registries.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class IFFContainerMenu extends AbstractContainerMenu {

    public final ItemStack itemStack;

    public IFFContainerMenu(int id,Inventory playerInv, ItemStack stack){
        super(ModMenuTypes.IFF_MENU.get(),id);
        this.itemStack = stack;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getMainHandItem() == itemStack ||
                player.getOffhandItem() == itemStack;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {

        return ItemStack.EMPTY;
    }
}
