/*
 * Adds the large thruster's codec and has each placed block create a LargeThrusterBlockEntity of
 * the registered type. FACING, placement, ticking and the menu all come from
 * AbstractThrusterBlock.
 */
package com.mibelia.vsie.content.thruster.block;

import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class LargeThrusterBlock extends AbstractThrusterBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, since the block keeps no other
     * fields.
     */
    public static final MapCodec<LargeThrusterBlock> CODEC = simpleCodec(LargeThrusterBlock::new);

    public LargeThrusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<LargeThrusterBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LargeThrusterBlockEntity(vsieBlockEntities.LARGE_THRUSTER_BLOCK_ENTITY.get(), pos, state);
    }
}
