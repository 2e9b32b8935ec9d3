package com.mibelia.vsie.content.thruster;

import com.mibelia.vsie.registries.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Menu with no slots that only carries a thruster block entity for its screen.
 */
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
    public boolean stillValid(net.minecraft.world.entity.player.Player player) {
        // Closes the menu once the thruster is removed, or if none was supplied.
        return blockEntity != null && !blockEntity.isRemoved();
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) {
        // No slots exist, so shift-click never moves anything.
        return net.minecraft.world.item.ItemStack.EMPTY;
    }
}
