/*
 * Registers a client-side item property "vsie:symmetry" on the world-obj tool during client setup.
 * The property reads 1 while the stack's symmetry mode is on and 0 otherwise, so item model
 * overrides can switch the tool's look.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.worldobj.WorldObjToolItem;
import com.mibelia.vsie.registries.vsieItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid="vsie", value=Dist.CLIENT, bus=EventBusSubscriber.Bus.MOD)
public final class WorldObjToolClient {
    private WorldObjToolClient() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup phase. The
        // seed, level and entity arguments are ignored.
        event.enqueueWork(() -> ItemProperties.register(vsieItems.WORLD_OBJ_TOOL.get(), ResourceLocation.fromNamespaceAndPath("vsie", "symmetry"), (stack, level, entity, seed) -> WorldObjToolItem.symmetryMode(stack) ? 1 : 0));
    }
}
