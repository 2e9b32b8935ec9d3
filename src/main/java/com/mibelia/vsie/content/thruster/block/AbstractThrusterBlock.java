/*
 * Turns the thruster block entity into a placeable, usable block. Placement sets FACING from the
 * player's look, and the ticker runs the entity's tick on both sides, where tick itself splits
 * client from server work. Using the block on the server opens ThrusterContainerMenu and sends the
 * block position as extra data. Concrete subclasses add the codec and create their own block
 * entity.
 */
package com.mibelia.vsie.content.thruster.block;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.ThrusterContainerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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

/** A thruster block: FACING is the way it pushes; its block entity ticks on both sides and using it opens its menu. */
public abstract class AbstractThrusterBlock extends Block implements EntityBlock {
    /**
     * Six-way; the block entity reads it to aim the push and the exhaust.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    protected AbstractThrusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Registering FACING is required, since setValue on a property missing from the definition
     * throws.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The thruster pushes the way the player looks. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // For example, a player looking north at a wall places a thruster facing north, which
        // pushes north and sends the flame back south.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // One ticker for every type and both sides. The instance check skips any other block
        // entity.
        return (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof AbstractThrusterBlockEntity thruster) thruster.tick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu. sidedSuccess returns SUCCESS on the client, so the hand
        // swings, and CONSUME on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AbstractThrusterBlockEntity thruster) openMenu(player, thruster);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The client's menu factory reads the thruster's position. */
    protected void openMenu(Player player, AbstractThrusterBlockEntity thruster) {
        // The server-side menu is built around the live block entity, with the block's name as its
        // title.
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new ThrusterContainerMenu(id, inventory, thruster), getName()),
                buffer -> buffer.writeBlockPos(thruster.getBlockPos()));
    }
}
