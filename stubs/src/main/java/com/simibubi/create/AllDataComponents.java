// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create;

import com.simibubi.create.content.equipment.symmetryWand.mirror.SymmetryMirror;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Create's item components, registered when this class loads. */
public final class AllDataComponents {
    public static final DataComponentType<Boolean> SYMMETRY_WAND_ENABLE = register("symmetry_wand_enable");
    public static final DataComponentType<SymmetryMirror> SYMMETRY_WAND = register("symmetry_wand");

    private AllDataComponents() {
    }

    static void register() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Built with no persistent or network codec, unlike Create's wand components.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("create", name), DataComponentType.<T>builder().build());
    }
}
