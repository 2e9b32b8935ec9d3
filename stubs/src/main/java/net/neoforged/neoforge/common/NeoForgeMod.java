// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class NeoForgeMod {
    private static boolean milkEnabled;

    private NeoForgeMod() {
    }

    /** A mod asks for the milk fluid: minecraft:milk and minecraft:flowing_milk, tagged c:milk. */
    public static void enableMilkFluid() {
        // Registers on the spot; NeoForge only records the request here.
        if (milkEnabled) return;
        milkEnabled = true;
        FluidType type = Registry.register(NeoForgeRegistries.FLUID_TYPES, ResourceLocation.withDefaultNamespace("milk"), new FluidType(FluidType.Properties.create()));
        Fluid[] milk = new Fluid[2];
        // No bucket is set, so getBucket gives air here; NeoForge's milk returns the milk bucket.
        BaseFlowingFluid.Properties properties = new BaseFlowingFluid.Properties(() -> type, () -> milk[0], () -> milk[1]);
        milk[0] = Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("milk"), new BaseFlowingFluid.Source(properties));
        milk[1] = Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("flowing_milk"), new BaseFlowingFluid.Flowing(properties));
        BuiltInRegistries.FLUID.bindTag(TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", "milk")), milk);
    }
}
