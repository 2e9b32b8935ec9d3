/*
 * Client-side caches keyed by resolved file path, each entry stamped with its file's modification
 * time. texture and materialTextures compare the stamp on every call and reload when it differs; a
 * file that disappears gets the epoch stamp, which also counts as a change. Texture entries own a
 * texture registered under a fresh vsie:custom_device/texture_N name and release it on reload or
 * invalidation. The static maps are unsynchronized and shared by every caller.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.WavefrontMaterialContract;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Client cache of the files in the custom-device folders: textures uploaded from PNGs and the
 * material textures an OBJ names, each read again when its file's modification time changes.
 */
public final class CustomDeviceAssetCache {
    /** location is null when the file could not be read. */
    private record Texture(FileTime modified, ResourceLocation location) {}
    /**
     * textures is an immutable copy.
     */
    private record Materials(FileTime modified, Map<String, String> textures) {}

    private static final Map<Path, Texture> TEXTURES = new HashMap<>();
    private static final Map<Path, Materials> MATERIALS = new HashMap<>();
    /**
     * Only ever increases, so every upload gets a new location and a released location is never
     * registered again.
     */
    private static int textureSequence;

    private CustomDeviceAssetCache() {}

    /** The file's modification time; the epoch when it cannot be read. */
    public static FileTime modified(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException e) {
            // A missing file keeps a steady epoch stamp, so a failed read stays cached and is not
            // retried on every call until the file appears with a new time.
            return FileTime.fromMillis(0);
        }
    }

    /** The texture of a PNG in a type folder, or the fallback while the file cannot be read. */
    public static ResourceLocation texture(String deviceType, String relativePng, ResourceLocation fallback) {
        Path path;
        try {
            path = CustomDeviceStorage.resolveResource(deviceType, relativePng);
        } catch (RuntimeException e) {
            return fallback;
        }
        FileTime modified = modified(path);
        Texture cached = TEXTURES.get(path);
        if (cached == null || !cached.modified.equals(modified)) {
            // The old texture is released before a new one is registered, so a changed PNG does
            // not leave its previous upload behind.
            if (cached != null && cached.location != null) Minecraft.getInstance().getTextureManager().release(cached.location);
            ResourceLocation location = null;
            try (InputStream input = Files.newInputStream(path)) {
                // The number is taken before decoding. If NativeImage.read fails, that number is
                // used up and the location is reset to null.
                location = ResourceLocation.fromNamespaceAndPath("vsie", "custom_device/texture_" + textureSequence++);
                Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(NativeImage.read(input)));
            } catch (IOException e) {
                // The failure is cached with a null location, so a broken PNG is not decoded again
                // until its modification time changes.
                location = null;
            }
            cached = new Texture(modified, location);
            TEXTURES.put(path, cached);
        }
        return cached.location == null ? fallback : cached.location;
    }

    /**
     * Material name to the texture its MTL gives as "map_Kd", relative to the type folder. The
     * MTLs are those the OBJ names with "mtllib", or else the MTL beside it of the same name; each
     * path resolves against the folder of the file that names it.
     */
    public static Map<String, String> materialTextures(String deviceType, String objRelativePath) throws IOException {
        String objPath = CustomDeviceStorage.normalizeRelativePath(objRelativePath);
        Path obj = CustomDeviceStorage.resolveResource(deviceType, objPath);
        FileTime modified = modified(obj);
        Materials cached = MATERIALS.get(obj);
        if (cached != null && cached.modified.equals(modified)) return cached.textures;
        List<String> libraries = new ArrayList<>();
        // A missing or unreadable OBJ throws here before anything is cached, so the lookup is
        // retried on the next call.
        for (String library : WavefrontMaterialContract.materialLibraries(Files.readString(obj, StandardCharsets.UTF_8)))
            libraries.add(sibling(objPath, library));
        // For example, "models/gun.obj" with no mtllib lines falls back to "models/gun.mtl".
        if (libraries.isEmpty() && objPath.endsWith(".obj")) libraries.add(objPath.substring(0, objPath.length() - 4) + ".mtl");
        Map<String, String> textures = new LinkedHashMap<>();
        for (String library : libraries) {
            Path mtl = CustomDeviceStorage.resolveResource(deviceType, library);
            // Named MTLs that do not exist are skipped, so an OBJ whose libraries are all missing
            // caches an empty map.
            if (!Files.isRegularFile(mtl)) continue;
            WavefrontMaterialContract.diffuseTexturesByMaterial(Files.readString(mtl, StandardCharsets.UTF_8))
                    .forEach((material, texture) -> textures.putIfAbsent(material, sibling(library, texture)));
        }
        MATERIALS.put(obj, new Materials(modified, Map.copyOf(textures)));
        return textures;
    }

    /** "models/gun.mtl" naming "tex/a.png" gives "models/tex/a.png". */
    private static String sibling(String path, String name) {
        // A path with no folder, such as "gun.mtl", has no parent, so the name is used as it
        // stands.
        Path parent = Path.of(path).getParent();
        return CustomDeviceStorage.normalizeRelativePath((parent == null ? Path.of(name) : parent.resolve(name)).toString());
    }

    /** Drops every cached lookup, so files just installed (blueprint packages) are read afresh. */
    public static void invalidateBlueprintMaterials() {
        // Every registered texture is released before the map is cleared, so no upload outlives
        // its entry.
        TEXTURES.values().forEach(texture -> {
            if (texture.location != null) Minecraft.getInstance().getTextureManager().release(texture.location);
        });
        TEXTURES.clear();
        MATERIALS.clear();
    }
}
