/*
 * Turns a device's GeckoLib geometry file into a baked model under a stable cache key, where
 * renderers can fetch it by location. ensureLoaded reads the file, wraps its geometry in a minimal
 * geo document, and feeds it to GeckoLib's own parser and baker. LOADED maps each key to the
 * modification time last baked, so a repeat call skips unchanged files.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

/** Bakes custom {@code .geo.json} files into GeckoLib's model cache, where device renderers find them. */
public final class CustomDeviceGeoResources {
    private static final Map<ResourceLocation, FileTime> LOADED = new ConcurrentHashMap<>();

    private CustomDeviceGeoResources() {
    }

    /** The cache key of a geometry file of a device type. */
    public static ResourceLocation modelLocation(String deviceType, String geckoModel) {
        // A name-based UUID of the path gives the same key for the same path every time and holds
        // only hex digits and hyphens, as in "turret/<uuid>".
        return ResourceLocation.fromNamespaceAndPath("aeroie_custom",
                deviceType + "/" + UUID.nameUUIDFromBytes(geckoModel.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Bakes the file, again whenever it has changed since. False when GeckoLib cannot read its
     * geometry or UVs; a missing or unreadable file throws IOException.
     */
    public static boolean ensureLoaded(String deviceType, String geckoModel) throws IOException {
        Path path = CustomDeviceStorage.resolveResource(deviceType, geckoModel);
        ResourceLocation location = modelLocation(deviceType, geckoModel);
        FileTime modified = Files.getLastModifiedTime(path);
        // Both must hold, so an entry dropped from GeckoLib's cache is baked again even when the
        // file is unchanged.
        if (modified.equals(LOADED.get(location)) && GeckoLibCache.getBakedModels().containsKey(location)) return true;
        try {
            JsonObject document = new JsonObject();
            document.addProperty("format_version", "1.12.0");
            JsonArray geometry = new JsonArray();
            geometry.add(CustomGeckoAsset.readGeometry(path, !"decoration".equals(deviceType)));
            document.add("minecraft:geometry", geometry);
            Model raw = KeyFramesAdapter.GEO_GSON.fromJson(document, Model.class);
            GeckoLibCache.getBakedModels().put(location,
                    BakedModelFactory.getForNamespace("aeroie_custom").constructGeoModel(GeometryTree.fromModel(raw)));
        } catch (RuntimeException exception) {
            GeckoLibCache.getBakedModels().remove(location);
            LOADED.remove(location);
            return false;
        }
        // The time is stored only after a successful bake.
        LOADED.put(location, modified);
        return true;
    }
}
