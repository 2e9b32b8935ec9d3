/*
 * Sets the large battery's capacity to 4,000,000 FE, four times the medium battery's. It passes
 * that with the caller's block entity type to the shared base, which does all storing, saving and
 * change tracking.
 */
package com.mibelia.vsie.content.storage.energybattery.block;

import com.mibelia.vsie.content.storage.energybattery.AbstractEnergyBatteryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class LargeEnergyBatteryBlockEntity extends AbstractEnergyBatteryBlockEntity {
    /** Energy units (FE). */
    public static final int CAPACITY = 4_000_000;

    public LargeEnergyBatteryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, CAPACITY);
    }
}
