/*
 * Provides a slotless menu for a thruster: it keeps a reference to the thruster block entity for
 * the screen to read. It stays open only while that entity exists.
 */
package com.mibelia.vsie.content.thruster;

import com.mibelia.vsie.registries.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ThrusterContainerMenu extends AbstractContainerMenu {

    private final AbstractThrusterBlockEntity blockEntity;

    public ThrusterContainerMenu(int containerId, Inventory playerInventory, AbstractThrusterBlockEntity blockEntity) {
        super(ModMenuTypes.THRUSTER_MENU.get(), containerId);
        this.blockEntity = blockEntity;
    }

    public AbstractThrusterBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public boolean stillValid(Player player) {
        // A null or removed entity, for example after the block is broken, makes the menu invalid,
        // so the game closes it.
        return blockEntity != null && !blockEntity.isRemoved();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to shift-click; returning EMPTY ends the quick-move
        // attempt.
        return ItemStack.EMPTY;
    }
}
