/*
 * Defines a control seat block for ground vehicles. On placement it faces back toward the placing
 * player. It creates a vehicle seat block entity and ticks it: clientTick runs on the client and
 * tick runs on the server.
 */
package com.mibelia.vsie.content.controlseat.vehicle;

import com.mibelia.vsie.content.controlseat.block.ControlSeatBlock;
import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class VehicleControlSeatBlock extends ControlSeatBlock {
    /**
     * Builds the block from its properties alone, so the codec stores no extra fields.
     */
    public static final MapCodec<VehicleControlSeatBlock> CODEC = simpleCodec(VehicleControlSeatBlock::new);

    public VehicleControlSeatBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<VehicleControlSeatBlock> codec() {
        return CODEC;
    }

    /** The vehicle's forward is the opposite of FACING, so the seat faces back at the player to drive the way they face. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new VehicleControlSeatBlockEntity(vsieBlockEntities.VEHICLE_CONTROL_SEAT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type) {
        // Other block entity types get no ticker, so this block only drives its own seat entity.
        if (type != vsieBlockEntities.VEHICLE_CONTROL_SEAT_BLOCK_ENTITY.get()) {
            return null;
        }

        return (world, pos, blockState, be) -> {
            // Guards the cast, in case the block entity at this position has been replaced.
            if (be instanceof final VehicleControlSeatBlockEntity seat) {
                if (world.isClientSide) {
                    seat.clientTick();
                } else {
                    seat.tick();
                }
            }
        };
    }
}
