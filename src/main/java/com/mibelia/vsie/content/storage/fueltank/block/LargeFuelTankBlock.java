/*
 * Defines the large fuel tank block, which adds only a codec and a block entity factory to the
 * shared fuel tank base. Each placed block gets a LargeFuelTankBlockEntity tied to the registered
 * large tank type.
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

public class LargeFuelTankBlock extends AbstractFuelTankBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone, so the block must hold no other
     * constructor state.
     */
    public static final MapCodec<LargeFuelTankBlock> CODEC = simpleCodec(LargeFuelTankBlock::new);

    public LargeFuelTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<LargeFuelTankBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry holder at creation time, so the new entity's type
        // always matches the one registered for large tanks.
        return new LargeFuelTankBlockEntity(
                vsieBlockEntities.LARGE_FUELTANK_BLOCK_ENTITY.get(),
                pos,
                state
        );
    }

}
