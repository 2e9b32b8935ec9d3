/*
 * Registers the mod's fluids in four deferred registers under the vsie namespace. Each FluidEntry
 * is built while the class initialises and adds a fluid type, a bucket item, a liquid block, and
 * source and flowing fluids, all sharing one properties object. Nothing is created at that point:
 * the suppliers run only after register has attached the registers to the mod bus and the registry
 * events fire. So register must be called during mod construction, before those events.
 */
package com.mibelia.vsie.registries;

import com.mibelia.vsie.content.fluid.IceCreamBaseBucketItem;
import com.mibelia.vsie.content.fluid.IceCreamBucketItem;
import com.mibelia.vsie.content.fluid.IceCreamFluidType;
import com.mibelia.vsie.content.fluid.IceCreamLiquidBlock;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The mod's fluids: each with its fluid type, source and flowing forms, liquid block and bucket. */
public final class vsieFluids {
    /**
     * These fields must stay above ICE_CREAM_BASE and ICE_CREAM, because static fields initialise
     * in textual order and the entries' constructors call register on them.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "vsie");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "vsie");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "vsie");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "vsie");

    public static final FluidEntry ICE_CREAM_BASE = new FluidEntry("ice_cream_base", IceCreamBaseBucketItem::new);
    public static final FluidEntry ICE_CREAM = new FluidEntry("ice_cream", IceCreamBucketItem::new);

    private vsieFluids() {
    }

    public static void register(IEventBus modBus) {
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    public static final class FluidEntry {
        private final Supplier<BaseFlowingFluid.Source> source;
        private final Supplier<BaseFlowingFluid.Flowing> flowing;

        /**
         * The properties refer to the fluids through this::getSource and this::get, and the bucket
         * and block suppliers call getSource, all before source and flowing are assigned; this
         * works only because none of them runs until registration, after the constructor has
         * finished.
         */
        private FluidEntry(String name, BiFunction<Fluid, Item.Properties, Item> bucket) {
            BaseFlowingFluid.Properties properties = new BaseFlowingFluid.Properties(
                    FLUID_TYPES.register(name, () -> new IceCreamFluidType(FluidType.Properties.create())), this::getSource, this::get)
                    .bucket(ITEMS.register(name + "_bucket", () -> bucket.apply(getSource(), new Item.Properties().stacksTo(1))))
                    .block(BLOCKS.register(name, () -> new IceCreamLiquidBlock(getSource(), BlockBehaviour.Properties.of().strength(100.0F))));
            // Source and flowing are built from the same properties, so both resolve to the same
            // fluid type, bucket and liquid block.
            source = FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties));
            flowing = FLUIDS.register("flowing_" + name, () -> new BaseFlowingFluid.Flowing(properties));
        }

        /** The flowing form. */
        public BaseFlowingFluid.Flowing get() {
            return flowing.get();
        }

        public BaseFlowingFluid.Source getSource() {
            return source.get();
        }

        /** True for both forms, as fluid stacks hold the source. */
        public boolean is(Fluid fluid) {
            return get().isSame(fluid);
        }
    }
}
