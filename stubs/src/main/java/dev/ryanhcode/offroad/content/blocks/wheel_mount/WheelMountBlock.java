// Stand-in for Offroad, written from how vsie calls it; not the real code.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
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

/** The wheel mount block, facing along its axle; it and its block-entity type are registered when this class loads. */
public class WheelMountBlock extends Block implements EntityBlock {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("offroad", "wheel_mount");
    public static final WheelMountBlock BLOCK = Registry.register(BuiltInRegistries.BLOCK, ID, new WheelMountBlock());
    public static final BlockEntityType<WheelMountBlockEntity> TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ID,
            BlockEntityType.Builder.of((pos, state) -> new WheelMountBlockEntity(WheelMountBlock.TYPE, pos, state), BLOCK).build(null));

    private WheelMountBlock() {
        super(BlockBehaviour.Properties.of().strength(2.0F));
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    /** Loads the class, which registers the block and its type; calling it again does nothing. */
    public static void register() {
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> ((WheelMountBlockEntity) blockEntity).tick();
    }
}
