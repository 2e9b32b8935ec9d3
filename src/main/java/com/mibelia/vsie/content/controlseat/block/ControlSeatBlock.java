/*
 * Defines the control seat block. It has a horizontal FACING taken from the placer and hands
 * ticking to its block entity, with clientTick on the client and tick on the server. Using the
 * block asks the block entity to seat the player on the server. Replacing the block with another
 * block has the block entity let its pilot off before the block entity goes.
 */
package com.mibelia.vsie.content.controlseat.block;

import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/** The flight control seat: using it seats the player, and its block entity flies the ship it stands on. */
public class ControlSeatBlock extends Block implements EntityBlock {
    /**
     * Builds the block from properties alone, as the constructor takes.
     */
    public static final MapCodec<ControlSeatBlock> CODEC = simpleCodec(ControlSeatBlock::new);

    public ControlSeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; placement replaces it with the placer's direction.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends ControlSeatBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING also allows up and down, but placement only sets horizontal directions.
        builder.add(BlockStateProperties.FACING);
    }

    /** The seat faces the way the player faces: FACING is its forward, the way its ship flies. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Takes the horizontal direction the placer is looking, so the seat faces the same way.
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlSeatBlockEntity(vsieBlockEntities.CONTROL_SEAT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker from this block.
        if (type != vsieBlockEntities.CONTROL_SEAT_BLOCK_ENTITY.get()) return null;
        return (world, pos, blockState, be) -> {
            // Guards against a block entity of another class sitting at the position.
            if (be instanceof ControlSeatBlockEntity seat) {
                if (world.isClientSide) seat.clientTick();
                else seat.tick();
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success at once; the server decides whether the player is seated.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // CONSUME only when the player was seated. PASS covers a seat already flown, a mount that
        // failed to spawn, or a missing block entity.
        return level.getBlockEntity(pos) instanceof ControlSeatBlockEntity seat && player instanceof ServerPlayer pilot && seat.seat(pilot)
                ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to another block lets the pilot off; a state change such as a new FACING
        // keeps them seated. This runs before super, while the block entity can still be found.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ControlSeatBlockEntity seat) seat.onRemove();
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
