/*
 * Block placed for a custom device: it has no model of its own and holds a FACING property that
 * the placer sets when it puts the block down. The device type picks which of four registered
 * blocks is placed. Every one of them creates the same custom turret block entity, which carries
 * the definition its renderer draws.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mibelia.vsie.registries.vsieBlocks;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A placed custom device, one block per device type. Its block entity holds the definition; FACING
 * is the face it is mounted by (see {@link CustomDevicePointTransform#mountPose}). Only its renderer
 * draws it, so the cell has no block model and hides no neighbour's faces.
 */
public class CustomDeviceBlock extends Block implements EntityBlock {
    public static final MapCodec<CustomDeviceBlock> CODEC = simpleCodec(CustomDeviceBlock::new);

    public CustomDeviceBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }

    /** The block placed for a definition of the device type. */
    public static Block forType(String deviceType) {
        // Any type other than weapon, thruster or decoration, "turret" included, falls back to the
        // turret block.
        return switch (deviceType) {
            case "weapon" -> vsieBlocks.CUSTOM_WEAPON_BLOCK.get();
            case "thruster" -> vsieBlocks.CUSTOM_THRUSTER_BLOCK.get();
            case "decoration" -> vsieBlocks.CUSTOM_DECORATION_BLOCK.get();
            default -> vsieBlocks.CUSTOM_TURRET_BLOCK.get();
        };
    }

    @Override
    protected MapCodec<? extends CustomDeviceBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING spans all six directions, so a device can be mounted on walls and ceilings as
        // well as floors.
        builder.add(BlockStateProperties.FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // All four device blocks share this block-entity type, so the single renderer registered
        // for it covers every device.
        return new CustomTurretBlockEntity(vsieBlockEntities.CUSTOM_TURRET_BLOCK_ENTITY.get(), pos, state);
    }
}
