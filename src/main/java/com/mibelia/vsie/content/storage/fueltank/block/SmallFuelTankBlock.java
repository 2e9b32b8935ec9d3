/*
 * Defines the small fuel tank block; beyond the shared fuel tank base it supplies only a codec and
 * a block entity factory. Every placement yields a SmallFuelTankBlockEntity linked to the
 * registered small tank type.
 */
package com.mibelia.vsie.content.storage.fueltank.block;

import com.mibelia.vsie.content.storage.fueltank.AbstractFuelTankBlock;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SmallFuelTankBlock extends AbstractFuelTankBlock  {

    /**
     * Decoding needs only the block properties, so any extra state added to this constructor would
     * be lost through the codec.
     */
    public static final MapCodec<SmallFuelTankBlock> CODEC = simpleCodec(SmallFuelTankBlock::new);

    public SmallFuelTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SmallFuelTankBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The registered small tank type is resolved on each call, keeping the created entity
        // consistent with its registry entry.
        return new SmallFuelTankBlockEntity(
                vsieBlockEntities.SMALL_FUELTANK_BLOCK_ENTITY.get(),
                pos,
                state
        );
    }

}
