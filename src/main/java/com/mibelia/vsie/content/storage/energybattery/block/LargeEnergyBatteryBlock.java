/*
 * Block for the large energy battery. It inherits its behaviour from AbstractEnergyBatteryBlock
 * and adds only its own codec and a LargeEnergyBatteryBlockEntity bound to the large battery
 * entity type.
 */
package com.mibelia.vsie.content.storage.energybattery.block;

import com.mibelia.vsie.content.storage.energybattery.AbstractEnergyBatteryBlock;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LargeEnergyBatteryBlock extends AbstractEnergyBatteryBlock {

    /**
     * Built by simpleCodec from the properties-only constructor, so the block can be recreated
     * from its properties alone.
     */
    public static final MapCodec<LargeEnergyBatteryBlock> CODEC =
            simpleCodec(LargeEnergyBatteryBlock::new);

    public LargeEnergyBatteryBlock(
            BlockBehaviour.Properties properties
    ) {
        super(properties);
    }

    @Override
    public MapCodec<LargeEnergyBatteryBlock> codec() {
        return CODEC;
    }

    /**
     * Each placed block gets a new entity of the registered LARGE_ENERGY_BATTERY_BLOCK_ENTITY
     * type, looked up with get() on every call.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(
            BlockPos pos,
            BlockState state
    ) {
        return new LargeEnergyBatteryBlockEntity(
                vsieBlockEntities.LARGE_ENERGY_BATTERY_BLOCK_ENTITY.get(),
                pos,
                state
        );
    }
}
