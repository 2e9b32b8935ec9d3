/*
 * Rewrites Photon FX bundles so that every string containing a colon inside their gzip NBT, and
 * inside the referenced JSON, points into one random private namespace. The referenced files are
 * collected as assets to ship with the bundle. rewriteBundle hands each .fx file to rewriteTag,
 * which sends every string to reference. reference resolves the string, caches the mapping,
 * enforces count and size limits, and recursively rewrites nested FX and JSON assets. assets()
 * only reflects what earlier rewriteBundle calls on this instance collected, so read it
 * afterwards.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/** 将 FX 中的 photon 资源引用改写到单一私有命名空间，并收集被引用的资源。 */
public final class LibraryFxAssets {
    @FunctionalInterface
    public interface ResourceReader { byte[] read(ResourceLocation resource) throws IOException; }
    /**
     * Random per instance, so two instances never share a target namespace; hyphens are stripped
     * from the UUID text.
     */
    private final String namespace = "aeroie_library_" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Archive-path to bytes, sorted by path; filled only as a side effect of reference.
     */
    private final Map<String, byte[]> assets = new TreeMap<>();
    /**
     * Original reference to rewritten id; also serves as the dependency counter checked against
     * the 1024 limit.
     */
    private final Map<String, String> mapped = new HashMap<>();
    private final ResourceReader reader;
    /**
     * Running byte count of collected assets, capped at 128 MiB.
     */
    private long total;

    public LibraryFxAssets(ResourceReader reader) { this.reader = reader; }
    public String namespace() { return namespace; }
    public Map<String, byte[]> assets() { return Collections.unmodifiableMap(assets); }

    /**
     * Only entries whose name ends in .fx are rewritten; other files and the definition pass
     * through unchanged.
     */
    public byte[] rewriteBundle(byte[] archive) throws IOException {
        BlueprintAssetBundle bundle = BlueprintAssetBundle.decode(archive);
        Map<String, byte[]> files = new TreeMap<>(bundle.files());
        for (var entry : files.entrySet()) if (entry.getKey().endsWith(".fx")) entry.setValue(rewriteFx(entry.getValue()));
        return new BlueprintAssetBundle(bundle.definition(), files).encode();
    }

    private byte[] rewriteFx(byte[] gzipNbt) throws IOException {
        CompoundTag tag;
        try (var input = new ByteArrayInputStream(gzipNbt)) {
            // Decompression is limited to 32 MiB of NBT through the accounter.
            tag = NbtIo.readCompressed(input, NbtAccounter.create(32L * 1024 * 1024));
        }
        rewriteTag(tag);
        var output = new ByteArrayOutputStream();
        NbtIo.writeCompressed(tag, output); return output.toByteArray();
    }

    private void rewriteTag(Tag tag) throws IOException {
        // Iterates over a copy of the keys so putString during the loop does not modify the set
        // being walked.
        if (tag instanceof CompoundTag compound) for (String key : new ArrayList<>(compound.getAllKeys())) {
            var child = compound.get(key);
            if (child instanceof StringTag value) compound.putString(key, reference(value.getAsString()));
            else rewriteTag(child);
        } else if (tag instanceof ListTag list) for (int i = 0; i < list.size(); i++) {
            Tag child = list.get(i);
            if (child instanceof StringTag value) list.set(i, StringTag.valueOf(reference(value.getAsString())));
            else rewriteTag(child);
        }
    }

    /**
     * Object entries and array slots are replaced in place; only string primitives get a new
     * element, which is returned to the caller.
     */
    private JsonElement rewriteJson(JsonElement element) throws IOException {
        if (element.isJsonObject()) for (var entry : element.getAsJsonObject().entrySet()) entry.setValue(rewriteJson(entry.getValue()));
        else if (element.isJsonArray()) {
            var array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, rewriteJson(array.get(i)));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) return new JsonPrimitive(reference(element.getAsString()));
        return element;
    }

    private String reference(String value) throws IOException {
        // Strings without a colon cannot be resource ids, so plain text passes through untouched.
        if (!value.contains(":")) return value;
        if (mapped.containsKey(value)) return mapped.get(value);
        ResourceLocation id = ResourceLocation.tryParse(value);
        // Unparsable ids and paths containing .. are left as they are rather than resolved.
        if (id == null || id.getPath().contains("..")) return value;
        boolean aeroCustom = id.getNamespace().equals("aeroie_custom");
        // For aeroie_custom the short form is always expanded, e.g. aeroie_custom:boom becomes
        // fx/boom.fx read through CustomFxResources.
        String candidatePath = aeroCustom ? "fx/" + id.getPath() + ".fx" : id.getPath();
        ResourceLocation candidateLocation = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), candidatePath);
        byte[] bytes = aeroCustom ? readFile(CustomFxResources.resolve(id.getPath())) : external(candidateLocation);
        // found marks that the FX short form was used; it later selects the fx/ layout for lookup.
        boolean found = aeroCustom;
        // 完整路径未找到时，回退到 fx/<path>.fx 简写路径。
        if (bytes == null && !aeroCustom) {
            candidatePath = "fx/" + id.getPath() + ".fx";
            candidateLocation = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), candidatePath);
            bytes = external(candidateLocation); found = bytes != null;
        }
        if (bytes == null) {
            // aeroie_custom 或私有命名空间的资源缺失时报错，其余引用原样保留。
            if (aeroCustom || id.getNamespace().startsWith("aeroie_library_")) {
                throw new IOException("缺少被引用的共享特效资源: " + value);
            }
            return value;
        }
        // Short-circuiting means total only grows once the count and per-file checks pass.
        if (mapped.size() >= 1024 || bytes.length > 8 * 1024 * 1024 || (total += bytes.length) > 128L * 1024 * 1024)
            throw new IOException("Photon 外部资源过大或依赖过多");
        // FX 资源放入私有命名空间的 fx 目录，其他资源按原命名空间归档。
        String lookup = found ? aeroCustom ? "fx/_external/" + id.getPath() + ".fx" : "fx/" + id.getNamespace() + "/" + id.getPath() + ".fx" : id.getNamespace() + "/" + candidatePath;
        // For FX the leading fx/ and trailing .fx are cut, so fx/photon/sparks.fx becomes
        // ns:photon/sparks; other assets keep the full lookup path.
        String safe = namespace + ":" + (found ? lookup.substring(3, lookup.length() - 3) : lookup);
        // Recorded before the nested rewrite, so a file that references itself gets the cached id
        // instead of recursing endlessly.
        mapped.put(value, safe);
        if (candidatePath.endsWith(".fx")) bytes = rewriteFx(bytes);
        else if (candidatePath.endsWith(".json")) {
            try { bytes = rewriteJson(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8); }
            catch (JsonParseException exception) { throw new IOException("Photon JSON 资源损坏: " + value, exception); }
        }
        // Stored after the rewrite, so the archived bytes already use the private namespace.
        assets.put("assets/" + namespace + "/" + lookup, bytes);
        // A PNG's .mcmeta sidecar is copied beside it when present; a missing sidecar is skipped.
        if (candidatePath.endsWith(".png")) {
            byte[] metadata = external(ResourceLocation.fromNamespaceAndPath(candidateLocation.getNamespace(), candidatePath + ".mcmeta"));
            if (metadata != null) assets.put("assets/" + namespace + "/" + lookup + ".mcmeta", metadata);
        }
        return safe;
    }

    private byte[] external(ResourceLocation id) throws IOException {
        for (String root : List.of("ldlib2/assets", "AeroIE/assets")) {
            Path base = FMLPaths.GAMEDIR.get().resolve(root).toAbsolutePath().normalize();
            // normalize plus the startsWith check keeps the resolved path inside each root; paths
            // that escape are skipped.
            Path path = base.resolve(id.getNamespace()).resolve(id.getPath()).normalize();
            // The ldlib2 root is tried before the AeroIE root, and the first hit wins.
            if (path.startsWith(base)) { byte[] bytes = readFile(path); if (bytes != null) return bytes; }
        }
        // 仅私有命名空间的资源回退到读取器。
        return id.getNamespace().startsWith("aeroie_library_") ? reader.read(id) : null;
    }
    private static byte[] readFile(Path path) throws IOException {
        // Returns null for missing or non-regular files, so callers treat them as absent; files
        // over 8 MiB throw instead.
        if (!Files.isRegularFile(path)) return null;
        if (Files.size(path) > 8 * 1024 * 1024) throw new IOException("Photon 资源过大: " + path);
        return Files.readAllBytes(path);
    }
}
