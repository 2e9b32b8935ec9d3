/*
 * Sets the large tank's capacity to 128,000 mB, which is 128 buckets and four times the medium
 * tank's. It passes that with the caller's block entity type to the shared tank base.
 */
package com.mibelia.vsie.content.storage.fueltank.block;

import com.mibelia.vsie.content.storage.fueltank.AbstractFuelTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class LargeFuelTankBlockEntity extends AbstractFuelTankBlockEntity {
    /** Millibuckets. */
    public static final int CAPACITY = 128_000;

    public LargeFuelTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, CAPACITY);
    }
}
