/*
 * Manages shared library zip archives in the game directory's AeroIE folder. export writes the
 * selected saved device definitions into a new zip as bundle snapshots named by their content
 * hash, together with a JSON manifest and resource-pack metadata. refresh scans the folder and
 * installs each archive whose size/modification stamp changed since its last successful install.
 * Installation checks every zip entry name and size, then verifies and decodes each manifest
 * entry's bundle before any bundle is installed. LOADED and packs are static state used through
 * the synchronized refresh and packs methods; export and selections are not synchronized.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetBundle;
import com.mibelia.vsie.integration.blueprint.BlueprintCustomAssets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.neoforged.fml.loading.FMLPaths;

public final class CustomLibraryPackages {
    private static final String MANIFEST = "aeroie-library.json";
    /**
     * Shared ceiling of 256 MiB (268,435,456 bytes) applied to the archive file size, the summed
     * declared entry sizes, the summed bundle bytes read during install, and the total export
     * payload.
     */
    private static final long MAX_TOTAL = 256L * 1024L * 1024L;
    /**
     * Maps each archive path to the "size:mtime" stamp it had when last installed; it is written
     * only after install returns true, so archives that failed or had no manifest are retried on
     * every refresh.
     */
    private static final Map<Path, String> LOADED = new HashMap<>();
    /**
     * Snapshot of the archives installed or unchanged in the latest refresh; it is replaced as a
     * whole, so a list already returned by packs() does not change.
     */
    private static List<Path> packs = List.of();

    /**
     * selections() always builds kind "device" with a null root, and export rejects any other
     * combination.
     */
    public record Selection(String kind, String label, CustomDeviceDefinition definition, Path root) {}

    private CustomLibraryPackages() {}
    public static Path directory() { return FMLPaths.GAMEDIR.get().resolve("AeroIE"); }
    public static synchronized List<Path> packs() { return packs; }

    /**
     * Returns one message per failed archive, prefixed with its file name, or a single message
     * when the folder cannot be created or listed; a failing archive does not stop the scan of
     * later ones.
     */
    public static synchronized List<String> refresh() {
        List<String> errors = new ArrayList<>();
        List<Path> found = new ArrayList<>();
        try {
            Files.createDirectories(directory());
            try (Stream<Path> paths = Files.list(directory())) {
                // Only names ending in ".zip" are considered, in sorted path order, so installs
                // happen in a fixed order.
                for (Path path : paths.filter(p -> p.getFileName().toString().endsWith(".zip")).sorted().toList()) {
                    try {
                        // A 5000-byte file last modified at 123 ms gives "5000:123"; a change to
                        // either part re-triggers install.
                        String stamp = Files.size(path) + ":" + Files.getLastModifiedTime(path).toMillis();
                        if (!stamp.equals(LOADED.get(path))) {
                            // Archives without a manifest are skipped entirely
                            if (!install(path)) continue;
                            LOADED.put(path, stamp);
                        }
                        // Unchanged archives are listed without being reopened.
                        found.add(path);
                    } catch (Exception ex) {
                        // The failed archive is left out of packs and gets no stamp, so the next
                        // refresh tries it again.
                        errors.add(path.getFileName() + ": " + ex.getMessage());
                    }
                }
            }
        } catch (IOException ex) {
            errors.add(ex.getMessage());
        }
        // Also runs after a listing IOException, leaving packs with whatever was gathered,
        // possibly nothing.
        packs = List.copyOf(found);
        return errors;
    }

    /**
     * Lists every saved definition that passes the loadability check, labeled as "type / name
     * [id]".
     */
    public static List<Selection> selections() {
        return CustomDeviceStorage.loadAllDefinitions().stream().filter(CustomDeviceResourceGuard::isLoadableDefinition)
            .map(d -> new Selection("device", d.deviceType + " / " + d.name + " [" + d.id + "]", d, null)).toList();
    }

    public static Path export(
        String name,
        List<Selection> selections,
        LibraryFxAssets fxAssets
    ) throws IOException {
        // The name must start with a lowercase letter or digit and have 1–64 characters from
        // [a-z0-9_-]; "my_pack" passes, "My-Pack" fails on the capital.
        if (!name.matches("[a-z0-9][a-z0-9_-]{0,63}")) {
            throw new IOException("包名仅限小写字母、数字、下划线和短横线（1–64 位）");
        }
        if (selections.isEmpty()) throw new IOException("请至少选择一项资源");
        Files.createDirectories(directory());
        Path target = directory().resolve(name + ".zip");
        // An existing archive with the same name aborts the export instead of being overwritten.
        if (Files.exists(target)) throw new IOException("同名压缩包已存在，请更换包名");
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", 1);
        manifest.addProperty("namespace", fxAssets.namespace());
        JsonArray entries = new JsonArray();
        Map<String, byte[]> files = new TreeMap<>();
        long total = 0;
        for (Selection s : selections) {
            if (!"device".equals(s.kind()) || s.root() != null || s.definition() == null) {
                throw new IOException("仅能打包已保存定义的 AeroIE 自定义物体");
            }
            // Works on a definition rebuilt from the selection's JSON rather than on the
            // selection's own object.
            CustomDeviceDefinition definition = CustomDeviceDefinition.fromJson(s.definition().toJson());
            if (!CustomDeviceResourceGuard.isLoadableDefinition(definition)) {
                throw new IOException("自定义物体引用的模型资源缺失: " + definition.name);
            }
            byte[] bytes = BlueprintCustomAssets.capture(definition);
            // The captured bundle goes through fxAssets before hashing, so the hash and file name
            // cover exactly the bytes that install later verifies.
            bytes = fxAssets.rewriteBundle(bytes);
            String hash = BlueprintAssetBundle.hash(bytes);
            // Identical bundles share one file keyed by hash and count toward total once, but each
            // selection still gets its own manifest entry.
            if (files.putIfAbsent("bundles/" + hash + ".bin", bytes) == null) total += bytes.length;
            // Checked before each entry is added, so the manifest holds at most 4096 entries, the
            // most install accepts.
            if (total > MAX_TOTAL || entries.size() >= 4096) throw new IOException("资源包过大");
            JsonObject entry = new JsonObject();
            entry.addProperty("kind", s.kind());
            entry.addProperty("hash", hash);
            entry.addProperty("label", s.label());
            entries.add(entry);
        }
        manifest.add("entries", entries);
        // The manifest and pack.mcmeta are put after the fx assets, so those two names always hold
        // the content written here.
        files.putAll(fxAssets.assets());
        files.put(MANIFEST, manifest.toString().getBytes(StandardCharsets.UTF_8));
        files.put("pack.mcmeta", "{\"pack\":{\"pack_format\":34,\"description\":\"AeroIE shared library\"}}".getBytes(StandardCharsets.UTF_8));
        // Recomputes the total over every file, including fx assets and the two metadata files,
        // since the loop counted only bundles.
        total = files.values().stream().mapToLong(value -> value.length).sum();
        if (total > MAX_TOTAL || files.size() > 4096) throw new IOException("资源包过大");
        // Writes to a temporary file in the same folder and then moves it, so a partly written zip
        // never appears under the target name; the TreeMap keeps entries in sorted name order.
        Path temporary = Files.createTempFile(directory(), "library-", ".tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temporary))) {
                for (var file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            // Without REPLACE_EXISTING the move fails if the target appeared meanwhile; after a
            // successful move the temporary file is gone, so the cleanup below does nothing.
            Files.move(temporary, target);
        } finally {
            Files.deleteIfExists(temporary);
        }
        return target;
    }

    /**
     * Returns false only when the archive has no manifest; every other problem throws.
     */
    private static boolean install(Path path) throws IOException {
        // The archive's byte size is checked before the zip is opened.
        if (Files.size(path) > MAX_TOTAL) throw new IOException("资源包过大");
        try (ZipFile zip = new ZipFile(path.toFile())) {
            ZipEntry manifestEntry = zip.getEntry(MANIFEST);
            if (manifestEntry == null) return false;
            JsonObject manifest = JsonParser.parseString(new String(read(zip, manifestEntry, 1024 * 1024), StandardCharsets.UTF_8)).getAsJsonObject();
            if (manifest.get("version").getAsInt() != 1) throw new IOException("不支持的资源包版本");
            String namespace = manifest.get("namespace").getAsString();
            // The namespace must be "aeroie_library_" plus 32 lowercase hex digits; it then limits
            // which asset paths are allowed and names the device install folder.
            if (!namespace.matches("aeroie_library_[a-f0-9]{32}")) throw new IOException("非法资源包命名空间");
            Set<String> names = new HashSet<>();
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Each name must be unique, use forward slashes, not be absolute, have no ".."
                // segment, and be the manifest, pack.mcmeta, a bundle named by 64 hex digits, or a
                // path under assets/<namespace>/.
                if (!names.add(name) || name.contains("\\") || name.startsWith("/") || Arrays.asList(name.split("/", -1)).contains("..")
                    || (!name.equals(MANIFEST) && !name.equals("pack.mcmeta") && !name.matches("bundles/[a-f0-9]{64}\\.bin") && !name.startsWith("assets/" + namespace + "/"))) {
                    throw new IOException("非法 ZIP 路径: " + name);
                }
                // Uses declared uncompressed sizes: an unknown size (-1) is rejected, each entry
                // is capped at 32 MiB, the running sum at MAX_TOTAL, and distinct names at 4096.
                if (entry.getSize() < 0 || entry.getSize() > 32 * 1024 * 1024 || (total += entry.getSize()) > MAX_TOTAL || names.size() > 4096) throw new IOException("ZIP 展开大小超限");
            }
            List<Map.Entry<String, byte[]>> pending = new ArrayList<>();
            Set<String> pendingKeys = new HashSet<>();
            long verifiedBytes = 0;
            if (manifest.getAsJsonArray("entries").size() > 4096) throw new IOException("资源条目过多");
            for (JsonElement element : manifest.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                String kind = entry.get("kind").getAsString();
                String hash = entry.get("hash").getAsString();
                if (!List.of("device", "component", "fx", "animation").contains(kind) || !hash.matches("[a-f0-9]{64}"))
                    throw new IOException("非法资源条目");
                // A repeated kind:hash pair is handled once; the same hash under another kind is
                // processed again.
                if (!pendingKeys.add(kind + ":" + hash)) continue;
                ZipEntry bundleEntry = zip.getEntry("bundles/" + hash + ".bin");
                if (bundleEntry == null) throw new IOException("缺少资源快照");
                // Each bundle is read with a 16 MiB cap, and the bytes actually read, not the
                // declared sizes, are summed against MAX_TOTAL.
                byte[] bytes = read(zip, bundleEntry, 16 * 1024 * 1024);
                verifiedBytes += bytes.length;
                if (verifiedBytes > MAX_TOTAL) throw new IOException("资源快照总大小超限");
                // The recomputed hash must equal the manifest hash, which is also the bundle's
                // file name.
                if (!BlueprintAssetBundle.hash(bytes).equals(hash)) throw new IOException("资源校验失败");
                // Decoding and parsing serve only as validation; the result is dropped, and a
                // failure here aborts before any bundle is installed.
                CustomDeviceDefinition.fromJson(BlueprintAssetBundle.decode(bytes).definition());
                pending.add(Map.entry(kind, bytes));
            }
            // Starts only after every manifest entry has passed the checks above.
            for (var entry : pending) {
                String hash = BlueprintAssetBundle.hash(entry.getValue());
                // Component bundles are installed under the "components" root together with the fx
                // resource root; other kinds use the default install.
                CustomDeviceDefinition installed = entry.getKey().equals("component")
                    ? BlueprintCustomAssets.install(entry.getValue(), hash, CustomDeviceStorage.rootForDeviceType("components"), CustomFxResources.root())
                    : BlueprintCustomAssets.install(entry.getValue(), hash);
                // Only device entries also get a definition file, at <device type
                // root>/_libraries/<namespace>/<hash>.turret.json.
                if (entry.getKey().equals("device")) {
                    Path directory = CustomDeviceStorage.rootForDeviceType(installed.deviceType).resolve("_libraries").resolve(namespace);
                    Path file = directory.resolve(hash + ".turret.json");
                    // Walks from the target file up through each parent to the root and rejects
                    // the archive if any existing path in that chain is a symbolic link.
                    for (Path link = file; link != null; link = link.getParent()) {
                        if (Files.isSymbolicLink(link)) throw new IOException("资源目录包含符号链接");
                    }
                    Files.createDirectories(directory);
                    // An existing file is kept as is, because its name comes from the content
                    // hash.
                    if (!Files.exists(file)) {
                        Path temporary = Files.createTempFile(directory, "library-", ".tmp");
                        try {
                            Files.writeString(temporary, installed.toJson(), StandardCharsets.UTF_8);
                            Files.move(temporary, file);
                        } finally {
                            Files.deleteIfExists(temporary);
                        }
                    }
                }
            }
            return true;
        } catch (IllegalArgumentException | IllegalStateException ex) {
            // IllegalArgumentException and IllegalStateException raised while reading the manifest
            // or bundles are rethrown as an IOException with the cause attached.
            throw new IOException("资源包清单无效", ex);
        }
    }
    /**
     * Reads at most limit+1 bytes, so an oversized entry is detected without reading all of it;
     * exactly limit bytes is accepted.
     */
    private static byte[] read(ZipFile zip, ZipEntry entry, int limit) throws IOException {
        try (InputStream stream = zip.getInputStream(entry)) {
            byte[] bytes = stream.readNBytes(limit + 1);
            if (bytes.length > limit) throw new IOException("资源文件过大");
            return bytes;
        }
    }
}
