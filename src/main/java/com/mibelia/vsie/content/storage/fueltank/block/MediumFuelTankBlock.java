/*
 * Defines the medium fuel tank block on top of the shared fuel tank base, adding only a codec and
 * a factory for its block entity. Each placement creates a MediumFuelTankBlockEntity bound to the
 * registered medium tank type.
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

public class MediumFuelTankBlock extends AbstractFuelTankBlock {

    /**
     * The codec builds the block from its properties only, so no other construction state would
     * survive being decoded.
     */
    public static final MapCodec<MediumFuelTankBlock> CODEC = simpleCodec(MediumFuelTankBlock::new);

    public MediumFuelTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<MediumFuelTankBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Reading the holder here rather than caching it means the entity gets whatever type the
        // registry holds when the block is placed.
        return new MediumFuelTankBlockEntity(
                vsieBlockEntities.MEDIUM_FUELTANK_BLOCK_ENTITY.get(),
                pos,
                state
        );
    }


}
