/*
 * The block of the heavy electromagnet turret, which adds the FACING property, supplies its codec
 * and creates its GeckoLib block entity. Placement, which sets FACING from the clicked face, comes
 * from the turret base class.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret;

import com.mibelia.vsie.content.turret.AbstractTurretBlock;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** The heavy electromagnet turret block; FACING is the face it is attached to, which its renderer turns the model to. */
public class HeavyElectroMagnetTurretBlock extends AbstractTurretBlock implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone through the constructor, so the
     * block carries no other serialized fields.
     */
    public static final MapCodec<HeavyElectroMagnetTurretBlock> CODEC = simpleCodec(HeavyElectroMagnetTurretBlock::new);

    public HeavyElectroMagnetTurretBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HeavyElectroMagnetTurretBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, because the base class sets it on placement and a state
        // without the property could not take the value.
        builder.add(BlockStateProperties.FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The registered type is resolved each time an entity is created, so the block entity's
        // type always matches the registry entry.
        return new HeavyElectroMagnetTurretBlockEntity(vsieBlockEntities.HEAVY_ELECTROMAGNET_TURRET_BLOCK_ENTITY.get(), pos, state);
    }
}
