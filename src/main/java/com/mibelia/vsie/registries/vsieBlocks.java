package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.misc.electromagnet_rail.ElectroMagnetRailBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks. */
public final class vsieBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "vsie");

    public static final Supplier<Block> ELECTROMAGNET_RAIL = BLOCKS.register("electromagnet_rail",
            () -> new ElectroMagnetRailBlock(BlockBehaviour.Properties.of().strength(3.0F, 6.0F)));

    private vsieBlocks() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
