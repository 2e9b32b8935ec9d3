/*
 * Base block shared by the battery sizes. It adds only the EntityBlock contract to Block, so each
 * concrete size must supply newBlockEntity.
 */
package com.mibelia.vsie.content.storage.energybattery;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An energy battery block; each size creates its own battery block entity. */
public abstract class AbstractEnergyBatteryBlock extends Block implements EntityBlock {
    protected AbstractEnergyBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
