/*
 * Builds a single textured part from a custom device package and uploads it to the server. It
 * loads the OBJ mesh and gives each material a texture, using the material's own entry or else the
 * package texture. It checks every distinct texture file, reads it, and packs all of them into one
 * square atlas. The mesh is then re-embedded with per-material atlas regions, encoded with the
 * atlas pixels into a WorldObjAsset, and sent in fixed-size chunks. Source images are freed in the
 * finally block and the atlas by try-with-resources, so native memory is released on both success
 * and failure.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceAssetPackage;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.worldobj.WorldObjAsset;
import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjPackets;
import com.mibelia.vsie.registries.ModNetworking;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class WorldObjPartImporter {
    private WorldObjPartImporter() {}

    static void add(WorldObjBlockEntity block, String type, CustomDeviceAssetPackage pack) throws IOException {
        CustomObjMesh mesh = CustomObjMesh.load(CustomDeviceStorage.resolveResource(type, pack.modelPath()));
        Map<String, String> materialTextures = CustomDeviceAssetCache.materialTextures(type, pack.modelPath());
        Map<String, NativeImage> images = new LinkedHashMap<>();
        Map<String, String> pathsByMaterial = new LinkedHashMap<>();
        try {
            // Cell edge in atlas pixels, covering the largest texture plus a 2-pixel border on
            // each side; it never drops below 16.
            int maxCell = 16;
            for (String material : mesh.materials()) {
                String texture = materialTextures.getOrDefault(material, pack.texturePath());
                pathsByMaterial.put(material, texture);
                // Materials that share a texture path reuse one loaded image, so each file is read
                // and packed only once.
                if (images.containsKey(texture)) continue;
                Path path = CustomDeviceStorage.resolveResource(type, texture);
                // The 2 MiB file cap is checked before any bytes are read.
                if (!Files.isRegularFile(path) || Files.size(path) > 2097152L) {
                    throw new IOException("Missing or oversized part texture");
                }
                // PNG IHDR width and height sit at bytes 16 and 20
                try (InputStream input = Files.newInputStream(path)) {
                    byte[] header = input.readNBytes(24);
                    if (header.length < 24) throw new IOException("Invalid part PNG");
                    ByteBuffer bytes = ByteBuffer.wrap(header);
                    // ByteBuffer reads big-endian by default, which matches PNG, so width and
                    // height must each fall in 1..1024 before the full decode is attempted.
                    if (bytes.getInt(16) < 1 || bytes.getInt(20) < 1 || bytes.getInt(16) > 1024 || bytes.getInt(20) > 1024) {
                        throw new IOException("Part texture exceeds 1024 pixels");
                    }
                }
                NativeImage image;
                try (InputStream input = Files.newInputStream(path)) { image = NativeImage.read(input); }
                images.put(texture, image);
                maxCell = Math.max(maxCell, Math.max(image.getWidth(), image.getHeight()) + 4);
            }
            // At least one and at most 64 distinct textures are allowed.
            if (images.isEmpty() || images.size() > 64) throw new IOException("Empty or oversized material list");
            // Cells form a square grid and the atlas edge doubles from 16 until the grid fits. For
            // example, 3 textures with the largest at 256 px give maxCell 260 and columns 2, so
            // size climbs to 1024, the first power of two at or above 520.
            int columns = (int) Math.ceil(Math.sqrt(images.size()));
            int size = 16;
            while (size < columns * maxCell) size *= 2;
            if (size > 2048) throw new IOException("Part texture atlas exceeds 2048 pixels");
            try (NativeImage atlas = new NativeImage(size, size, true)) {
                Map<String, float[]> byPath = new HashMap<>();
                int index = 0;
                for (Map.Entry<String, NativeImage> entry : images.entrySet()) {
                    NativeImage image = entry.getValue();
                    int x = (index % columns) * maxCell + 2;
                    int y = (index / columns) * maxCell + 2;
                    // copy with a 2-pixel clamped border to avoid bleeding between atlas cells
                    for (int yy = -2; yy < image.getHeight() + 2; yy++) for (int xx = -2; xx < image.getWidth() + 2; xx++) {
                        atlas.setPixelRGBA(x + xx, y + yy, image.getPixelRGBA(Math.clamp(xx, 0, image.getWidth() - 1), Math.clamp(yy, 0, image.getHeight() - 1)));
                    }
                    // The region is stored as normalized x, y, width and height of the unpadded
                    // image. The second cell in the 1024 example starts at x = 262, y = 2.
                    byPath.put(entry.getKey(), new float[]{x / (float) size, y / (float) size, image.getWidth() / (float) size, image.getHeight() / (float) size});
                    index++;
                }
                Map<String, float[]> regions = new HashMap<>();
                // Materials that share a texture get the same region array.
                pathsByMaterial.forEach((material, texture) -> regions.put(material, byPath.get(texture)));
                WorldObjAsset asset = new WorldObjAsset(mesh.embeddedObj(regions), atlas.asByteArray());
                byte[] encoded = asset.encode();
                // The decoded result is unused, but any exception it raises stops the upload
                // before any packet is sent.
                WorldObjAsset.decode(encoded);
                UUID upload = UUID.randomUUID();
                // Every chunk carries the same upload id, its offset and the total length so the
                // receiver can reassemble them. The last chunk may be shorter than CHUNK_BYTES.
                for (int offset = 0; offset < encoded.length; offset += WorldObjAsset.CHUNK_BYTES) {
                    ModNetworking.sendToServer(new WorldObjPackets.Part(block.getBlockPos(), block.assetId(), upload, pack.name(), offset, encoded.length, Arrays.copyOfRange(encoded, offset, Math.min(encoded.length, offset + WorldObjAsset.CHUNK_BYTES))));
                }
            }
        } finally {
            images.values().forEach(NativeImage::close);
        }
    }
}
