/*
 * Block for the enemy core. It keeps a horizontal FACING taken from the placing player and creates
 * the core block entity. It gives that entity a ticker only on the server and opens the core's
 * menu when a player uses it. When a player mines the block, it first has the entity spill its
 * drops.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.registries.vsieBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The enemy core: FACING is the ship's forward; its block entity flies and fights the ship on the server. Using it
 * opens its settings; mining it drops its drops.
 */
public class EnemyCoreBlock extends Block implements EntityBlock {
    public static final MapCodec<EnemyCoreBlock> CODEC = simpleCodec(EnemyCoreBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public EnemyCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default state; placement always sets FACING from the player.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends EnemyCoreBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The core's forward, where its ship heads, is the way the player faces. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu, and the buffer writer sends the core's data along so the
        // client menu can be built from it.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EnemyCoreBlockEntity core) {
            player.openMenu(core, buffer -> EnemyCoreContainerMenu.write(buffer, core));
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, whether or not a
        // core was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Mining the core lets its drops fall, each by its chance. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Drops are spilled before super runs, while the block entity still exists to supply them;
        // only player mining reaches this hook, so blocks removed any other way drop nothing from
        // here.
        if (level.getBlockEntity(pos) instanceof EnemyCoreBlockEntity core) core.drops().dropOnMining(level, pos);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnemyCoreBlockEntity(vsieBlockEntities.ENEMY_CORE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so all of the AI runs on the server.
        if (level.isClientSide) return null;
        return (tickLevel, pos, tickState, blockEntity) -> {
            // The instanceof check skips any other block entity handed to this ticker.
            if (blockEntity instanceof EnemyCoreBlockEntity core) core.tick();
        };
    }
}
