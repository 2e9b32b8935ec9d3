// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.fluids.hosePulley.HosePulleyBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Create's blocks used here, each with its block-entity type, put in the registries when this class loads. */
public final class AllBlocks {
    public static final SmartBlock BASIN = register("basin", BasinBlockEntity::new);
    public static final SmartBlock MECHANICAL_MIXER = register("mechanical_mixer", MechanicalMixerBlockEntity::new);
    public static final SmartBlock HOSE_PULLEY = register("hose_pulley", HosePulleyBlockEntity::new);

    private AllBlocks() {
    }

    /** Create's mod bus: its capabilities are registered with the others. */
    public static void register(IEventBus modBus) {
        modBus.addListener(AllBlocks::registerCapabilities);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BASIN.type, (basin, side) -> ((BasinBlockEntity) basin).itemCapability);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BASIN.type, (basin, side) -> ((BasinBlockEntity) basin).fluidCapability);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, HOSE_PULLEY.type, (pulley, side) -> ((HosePulleyBlockEntity) pulley).handler);
    }

    private static SmartBlock register(String name, Factory factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        // The block and its type go straight into the vanilla registries when this class loads,
        // where Create registers its blocks through Registrate.
        SmartBlock block = Registry.register(BuiltInRegistries.BLOCK, id, new SmartBlock());
        block.type = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id,
                BlockEntityType.Builder.of((pos, state) -> factory.create(block.type, pos, state), block).build(null));
        return block;
    }

    private interface Factory {
        SmartBlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    /** A block whose smart block entity ticks on the server. */
    public static final class SmartBlock extends Block implements EntityBlock {
        private BlockEntityType<SmartBlockEntity> type;

        private SmartBlock() {
            super(BlockBehaviour.Properties.of().strength(2.0F));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.create(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // This stub ticks only on the server; Create's smart blocks tick their block entities
            // on the client as well.
            return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> ((SmartBlockEntity) blockEntity).tick();
        }
    }
}
