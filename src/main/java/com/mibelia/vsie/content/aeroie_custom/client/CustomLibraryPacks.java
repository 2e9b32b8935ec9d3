/*
 * Adds each AeroIE library pack file to the client resource pack list whenever the game gathers
 * pack sources. On every scan the source first refreshes CustomLibraryPackages and logs each
 * returned error as a warning. It then wraps every listed pack path as a built-in file pack.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomLibraryPackages;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.LoggerFactory;

/** Client-only pack source for AeroIE library packs. */
@EventBusSubscriber(modid = "vsie", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CustomLibraryPacks {
    private CustomLibraryPacks() {}

    @SubscribeEvent
    public static void find(AddPackFindersEvent event) {
        // Data pack discovery is skipped; library packs are offered only as client resources.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        // The lambda runs on each repository scan, not once at startup, so the refresh and the
        // pack list are redone on every resource reload.
        event.addRepositorySource(consumer -> {
            for (String error : CustomLibraryPackages.refresh()) {
                LoggerFactory.getLogger(CustomLibraryPacks.class).warn("AeroIE library: {}", error);
            }
            for (Path path : CustomLibraryPackages.packs()) {
                // The id is aeroie_library/ followed by the file name, and the title is the raw
                // file name. For example, shared_models.zip becomes
                // aeroie_library/shared_models.zip.
                PackLocationInfo info = new PackLocationInfo(
                        "aeroie_library/" + path.getFileName(),
                        Component.literal(path.getFileName().toString()),
                        PackSource.BUILT_IN, Optional.empty());
                // The selection config marks the pack as required, placed at the top and not fixed
                // in position. readMetaAndCreate returns null when the pack metadata cannot be
                // read, and such packs are skipped.
                Pack pack = Pack.readMetaAndCreate(info,
                        new FilePackResources.FileResourcesSupplier(path),
                        PackType.CLIENT_RESOURCES,
                        new PackSelectionConfig(true, Pack.Position.TOP, false));
                if (pack != null) consumer.accept(pack);
            }
        });
    }
}
