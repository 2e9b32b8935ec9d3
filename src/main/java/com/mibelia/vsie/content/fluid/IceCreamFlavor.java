/*
 * Registers and works with the data component that tags ice cream fluids and buckets with the id
 * of their flavor ingredient. register must be given the mod event bus so that the component,
 * IceCreamLiquidBlockEntity's registrations and the capability listener are all hooked up. The
 * other helpers build translated names and flavored buckets, and the bucket capability copies the
 * flavor from the bucket stack onto the fluid it reports.
 */
package com.mibelia.vsie.content.fluid;

import com.mibelia.vsie.registries.vsieFluids;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class IceCreamFlavor {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "vsie");
    /**
     * The component is saved with the stack and synchronized over the network, so clients can show
     * flavored names.
     */
    public static final Supplier<DataComponentType<ResourceLocation>> INGREDIENT =
            COMPONENTS.register("ice_cream_ingredient", () -> DataComponentType
                    .<ResourceLocation>builder().persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC).build());

    private IceCreamFlavor() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
        IceCreamLiquidBlockEntity.register(modEventBus);
        modEventBus.addListener(IceCreamFlavor::registerCapabilities);
    }

    public static boolean isIceCream(FluidStack fluid) {
        // Covers both the unfrozen base and the frozen fluid; an empty stack never counts.
        return !fluid.isEmpty() && (vsieFluids.ICE_CREAM_BASE.is(fluid.getFluid())
                || vsieFluids.ICE_CREAM.is(fluid.getFluid()));
    }

    /**
     * The translation key is built from the flags: frozen false and bucket true gives
     * fluid.vsie.flavored_ice_cream_base_bucket. The item's name is passed as the argument, or the
     * raw id when no item with that id is registered.
     */
    public static Component name(ResourceLocation ingredient, boolean frozen, boolean bucket) {
        Component item = BuiltInRegistries.ITEM.getOptional(ingredient).map(Item::getDescription)
                .orElse(Component.literal(ingredient.toString()));
        return Component.translatable("fluid.vsie.flavored_ice_cream" + (frozen ? "" : "_base")
                + (bucket ? "_bucket" : ""), item);
    }

    public static ItemStack bucket(FluidStack fluid) {
        // The bucket comes from the fluid itself, so base and frozen fluids map to their own
        // buckets; the ingredient is copied only when present.
        ItemStack result = new ItemStack(fluid.getFluid().getBucket());
        ResourceLocation ingredient = fluid.get(INGREDIENT.get());
        if (ingredient != null) result.set(INGREDIENT.get(), ingredient);
        return result;
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The wrapper reads the flavor from the wrapped bucket stack and sets it on any non-empty
        // fluid it reports, so draining a flavored bucket keeps its flavor.
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack) {
            @Override
            public FluidStack getFluid() {
                FluidStack result = super.getFluid();
                ResourceLocation ingredient = container.get(INGREDIENT.get());
                if (!result.isEmpty() && ingredient != null) result.set(INGREDIENT.get(), ingredient);
                return result;
            }
        }, vsieFluids.ICE_CREAM_BASE.get().getBucket(), vsieFluids.ICE_CREAM.get().getBucket());
    }
}
