/*
 * Slotless menu that carries the thruster position and a trail length snapshot to the settings
 * screen, and closes when the player moves away.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class EnemyThrusterContainerMenu extends AbstractContainerMenu {
    private final BlockPos position;
    private final double maxTrailLength;

    public EnemyThrusterContainerMenu(int containerId, Inventory inventory, BlockPos position, double maxTrailLength) {
        super(ModMenuTypes.ENEMY_THRUSTER_MENU.get(), containerId);
        this.position = position;
        this.maxTrailLength = maxTrailLength;
    }

    public BlockPos getBlockPosition() {
        return position;
    }

    public double getMaxTrailLength() {
        return maxTrailLength;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid while an enemy thruster is still at the position and the player is within 8 blocks
        // (64 squared) of its world-space block center, with the center taken through its
        // sub-level.
        return player.level().getBlockEntity(position) instanceof EnemyThrusterBlockEntity
                && player.position().distanceToSqr(ServerShipUtils.getBlockCenterWorld(
                ServerShipUtils.getSubLevelAtBlockPos(player.level(), position), position)
        ) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
