// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** What a fluid is beside its flow: its name and the bucket that holds a stack of it. */
public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    /**
     * The properties are ignored here, unlike NeoForge, where they set the description id, density
     * and other traits.
     */
    public FluidType(Properties properties) {
    }

    public String getDescriptionId() {
        ResourceLocation key = NeoForgeRegistries.FLUID_TYPES.getKey(this);
        return key == null ? "fluid_type.unregistered" : key.toLanguageKey("fluid_type");
    }

    public Component getDescription(FluidStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public ItemStack getBucket(FluidStack stack) {
        return new ItemStack(stack.getFluid().getBucket());
    }

    public static final class Properties {
        public static Properties create() {
            return new Properties();
        }
    }
}
