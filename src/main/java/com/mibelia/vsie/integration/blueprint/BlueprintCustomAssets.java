/*
 * Packs a custom device's model, texture, animation and effect files into one self-contained
 * bundle, and unpacks such a bundle into hash-named cache folders. Capture collects the paths the
 * definition names and follows OBJ material libraries and MTL diffuse textures breadth-first. It
 * strips any earlier import prefix so the paths are portable, then encodes the files with a
 * rewritten copy of the definition. Install checks the bytes against the expected hash and plans
 * every target under its root before writing anything. It then points the definition's paths at
 * the copies under _blueprints/<hash>/.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.CustomFxResources;
import com.mibelia.vsie.content.aeroie_custom.CustomProjectileModel;
import com.mibelia.vsie.content.aeroie_custom.WavefrontMaterialContract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/** Portable Gecko asset closure for one custom-device instance. */
public final class BlueprintCustomAssets {
    private BlueprintCustomAssets() {}

    /**
     * Resolves device paths through the storage for the device type, projectile paths through the
     * storage for the projectile's resource type, and effect names through CustomFxResources, so
     * files come from wherever the live definition reads them.
     */
    public static byte[] capture(CustomDeviceDefinition source) throws IOException {
        return capture(source, path -> CustomDeviceStorage.resolveResource(source.deviceType, path),
                CustomFxResources::resolve,
                path -> CustomDeviceStorage.resolveResource(source.projectileModel.resourceType, path));
    }

    /**
     * Reads from two explicit folders: device and projectile paths resolve under deviceRoot, and
     * an effect name such as spark becomes fxRoot/spark.fx.
     */
    public static byte[] capture(
            CustomDeviceDefinition source,
            Path deviceRoot,
            Path fxRoot) throws IOException {
        return capture(source, deviceRoot::resolve, path -> fxRoot.resolve(path + ".fx"), deviceRoot::resolve);
    }

    private static byte[] capture(
            CustomDeviceDefinition source,
            Function<String, Path> devicePath,
            Function<String, Path> fxPath,
            Function<String, Path> projectilePath) throws IOException {
        // A sorted map keeps bundle entries ordered by key, whatever order the queue visits files
        // in.
        Map<String, byte[]> files = new TreeMap<>();
        // Insertion-ordered sets drop repeated paths and remember every path already queued, so a
        // texture shared by several bones is read once.
        Set<String> device = new LinkedHashSet<>();
        Set<String> fx = new LinkedHashSet<>();
        add(device, source.geckoModel);
        add(device, source.geckoTexture);
        add(device, source.fireAnimation);
        add(fx, source.projectileFx.fx);
        for (var bone : source.bones) {
            add(device, bone.model);
            add(device, bone.texture);
            add(fx, bone.pointFx.fx);
        }
        // Breadth-first walk: reading a file may add further paths, and only paths newly added to
        // device are queued, which stops loops between files that reference each other.
        ArrayDeque<String> queue = new ArrayDeque<>(device);
        while (!queue.isEmpty()) {
            String path = queue.removeFirst();
            byte[] bytes = read(devicePath.apply(path));
            files.put("device/" + logical(path), bytes);
            List<String> dependencies = new ArrayList<>();
            if (path.endsWith(".obj")) {
                dependencies.addAll(WavefrontMaterialContract.materialLibraries(new String(bytes, StandardCharsets.UTF_8)));
                // An OBJ that names no material library falls back to a same-named .mtl beside it,
                // for example models/gun.obj to models/gun.mtl, but only when that file exists.
                if (dependencies.isEmpty()) {
                    String mtl = path.substring(0, path.length() - 4) + ".mtl";
                    if (Files.isRegularFile(devicePath.apply(mtl)) && device.add(mtl)) queue.add(mtl);
                }
            } else if (path.endsWith(".mtl")) {
                dependencies.addAll(WavefrontMaterialContract.diffuseTexturesByMaterial(new String(bytes, StandardCharsets.UTF_8)).values());
            }
            for (String dependency : dependencies) {
                // References are relative to the referencing file's folder: mtllib gun.mtl inside
                // models/gun.obj yields models/gun.mtl, while for a top-level file the name is
                // used as is.
                var parent = Path.of(path).getParent();
                String sibling = CustomDeviceStorage.normalizeRelativePath(
                        (parent == null ? Path.of(dependency) : parent.resolve(dependency)).toString());
                if (device.add(sibling)) queue.add(sibling);
            }
            // The cap counts collected device paths plus effect names, so it trips on discovered
            // paths even before they are read.
            if (device.size() + fx.size() > 256) throw new IOException("Blueprint file limit");
        }
        // Effect files are read after the device walk because nothing is followed from them.
        for (String path : fx) files.put("fx/" + logical(path) + ".fx", read(fxPath.apply(path)));
        // The JSON round trip gives a separate definition, so the remapping below leaves the
        // caller's definition untouched.
        var definition = CustomDeviceDefinition.fromJson(source.toJson());
        // Projectile assets are read using the source's paths, before the copy's paths are
        // rewritten.
        captureProjectile(source.projectileModel, projectilePath, files);
        // Projectile paths move under projectile_assets/ and the resource type becomes the device
        // type, so after import they are looked up beside the device's own files.
        if (definition.projectileModel.enabled()) {
            definition.projectileModel.remap(BlueprintCustomAssets::projectileLogical);
            definition.projectileModel.resourceType = definition.deviceType;
        }
        // remap also applies logical to the projectile paths; logical only strips a leading
        // _blueprints/<hash>/ segment, which projectileLogical already removed, so those paths
        // stay as set above.
        remap(definition, BlueprintCustomAssets::logical);
        return new BlueprintAssetBundle(definition.toJson(), files).encode();
    }

    /**
     * Example: geckolib/_blueprints/<hash>/models/shell.geo.json first becomes
     * geckolib/models/shell.geo.json, then the 9-character geckolib/ is cut and put back before
     * projectile_assets/, giving geckolib/projectile_assets/models/shell.geo.json. Paths already
     * under either projectile_assets/ folder are kept, so a second capture does not nest them.
     */
    private static String projectileLogical(String path) {
        String clean = logical(path);
        if (clean.startsWith("projectile_assets/") || clean.startsWith("geckolib/projectile_assets/")) return clean;
        return clean.startsWith("geckolib/")
                ? "geckolib/projectile_assets/" + clean.substring(9)
                : "projectile_assets/" + clean;
    }

    /**
     * Same breadth-first material walk as the device capture, but keys go through
     * projectileLogical into the shared file map. A key already taken by a device asset or an
     * earlier projectile file aborts the capture instead of overwriting it.
     */
    private static void captureProjectile(
            CustomProjectileModel model,
            Function<String, Path> resolver,
            Map<String, byte[]> files) throws IOException {
        Set<String> included = new LinkedHashSet<>(model.paths());
        ArrayDeque<String> queue = new ArrayDeque<>(included);
        while (!queue.isEmpty()) {
            String path = queue.removeFirst();
            byte[] bytes = read(resolver.apply(path));
            String key = "device/" + projectileLogical(path);
            if (files.putIfAbsent(key, bytes) != null) throw new IOException("Projectile blueprint asset collision: " + key);
            List<String> dependencies = new ArrayList<>();
            if (path.endsWith(".obj")) {
                dependencies.addAll(WavefrontMaterialContract.materialLibraries(
                        new String(bytes, StandardCharsets.UTF_8)));
                if (dependencies.isEmpty()) {
                    String mtl = path.substring(0, path.length() - 4) + ".mtl";
                    if (Files.isRegularFile(resolver.apply(mtl)) && included.add(mtl)) queue.add(mtl);
                }
            } else if (path.endsWith(".mtl")) {
                dependencies.addAll(WavefrontMaterialContract.diffuseTexturesByMaterial(
                        new String(bytes, StandardCharsets.UTF_8)).values());
            }
            for (String dependency : dependencies) {
                var parent = Path.of(path).getParent();
                String sibling = CustomDeviceStorage.normalizeRelativePath(
                        (parent == null ? Path.of(dependency)
                                : parent.resolve(dependency)).toString());
                if (included.add(sibling)) queue.add(sibling);
            }
            // Here the cap applies to the whole map, which already holds the device and effect
            // files.
            if (files.size() > 256) throw new IOException("Blueprint file limit");
        }
    }

    /**
     * Null or blank paths mark unused slots and are not collected.
     */
    private static void add(Set<String> paths, String path) {
        if (path != null && !path.isBlank()) paths.add(path);
    }
    /**
     * Throws when the path is not a regular file, for example missing or a directory, or is over
     * the per-file size cap. A capture therefore gets every asset or fails.
     */
    private static byte[] read(Path path) throws IOException {
        if (!Files.isRegularFile(path) || Files.size(path) > BlueprintAssetBundle.MAX_FILE_BYTES) {
            throw new IOException("Missing or oversized blueprint asset: " + path);
        }
        return Files.readAllBytes(path);
    }
    /**
     * Undoes importedPath: geckolib/_blueprints/<64 hex>/a.png becomes geckolib/a.png, and
     * _blueprints/<64 hex>/a.png becomes a.png. Other paths, including blank ones, pass through
     * unchanged.
     */
    private static String logical(String path) {
        if (path.isBlank()) return path;
        return path.replaceFirst("^(geckolib/)?_blueprints/[a-f0-9]{64}/", "$1");
    }

    /**
     * Places a portable path under a per-hash folder while keeping a leading geckolib/ first:
     * geckolib/models/a.obj becomes geckolib/_blueprints/<hash>/models/a.obj, and the effect name
     * spark becomes _blueprints/<hash>/spark.
     */
    public static String importedPath(String hash, String path) {
        if (path.isBlank()) return path;
        return path.startsWith("geckolib/")
                ? "geckolib/_blueprints/" + hash + "/" + path.substring(9)
                : "_blueprints/" + hash + "/" + path;
    }

    /**
     * Returns the hash from the first path, in the order listed, that carries an import prefix, or
     * empty when the definition uses no imported assets.
     */
    public static Optional<String> hash(CustomDeviceDefinition definition) {
        List<String> paths = new ArrayList<>(List.of(definition.geckoModel, definition.geckoTexture, definition.fireAnimation));
        for (var bone : definition.bones) {
            paths.add(bone.model); paths.add(bone.texture); paths.add(bone.pointFx.fx);
        }
        paths.add(definition.projectileFx.fx);
        paths.addAll(definition.projectileModel.paths());
        for (String path : paths) {
            var matcher = Pattern.compile("^(?:geckolib/)?_blueprints/([a-f0-9]{64})/").matcher(path);
            if (matcher.find()) return Optional.of(matcher.group(1));
        }
        return Optional.empty();
    }

    /**
     * Decodes once only to learn the device type, which picks the device root; the overload below
     * checks the hash before decoding again.
     */
    public static CustomDeviceDefinition install(byte[] bytes, String hash) throws IOException {
        var bundle = BlueprintAssetBundle.decode(bytes);
        var definition = CustomDeviceDefinition.fromJson(bundle.definition());
        return install(bytes, hash,
                CustomDeviceStorage.rootForDeviceType(definition.deviceType),
                CustomFxResources.root());
    }
    public static CustomDeviceDefinition install(
            byte[] bytes, String hash,
            Path deviceRoot, Path fxRoot) throws IOException {
        // Every later step relies on the bytes matching the hash, because the hash names the cache
        // folder.
        if (!BlueprintAssetBundle.hash(bytes).equals(hash)) throw new IOException("Blueprint asset hash mismatch");
        var bundle = BlueprintAssetBundle.decode(bytes);
        var definition = CustomDeviceDefinition.fromJson(bundle.definition());
        // All targets are computed and checked before the first write, so a bundle rejected for
        // escaping its root, a symlink or a duplicate leaves the disk untouched.
        Map<Path, byte[]> targets = new LinkedHashMap<>();
        for (var file : bundle.files().entrySet()) {
            String key = BlueprintAssetBundle.safePath(file.getKey());
            // Keys without the device/ prefix go to the effect root; the first path segment is
            // dropped and the rest is placed under _blueprints/<hash>/.
            var root = key.startsWith("device/") ? deviceRoot : fxRoot;
            String relative = importedPath(hash, key.substring(key.indexOf('/') + 1));
            Path target = root.resolve(relative).toAbsolutePath().normalize();
            // The normalized target must stay inside the root, so .. segments cannot reach other
            // folders.
            if (!target.startsWith(root.toAbsolutePath().normalize())) throw new IOException("Blueprint asset escapes root");
            // Refuse symlinked ancestors under the cache root.
            for (Path cursor = target; cursor != null
                    && cursor.startsWith(root.toAbsolutePath().normalize()); cursor = cursor.getParent()) {
                if (Files.isSymbolicLink(cursor)) throw new IOException("Symlink in blueprint cache");
            }
            // Two keys that normalize to the same file are refused instead of letting one silently
            // win.
            if (targets.put(target, file.getValue()) != null) throw new IOException("Duplicate blueprint target");
        }
        for (var target : targets.entrySet()) {
            Files.createDirectories(target.getKey().getParent());
            // An existing file is accepted only if it is byte-identical. Because the folder is
            // named by hash, importing the same bundle twice writes nothing, while different
            // contents count as a conflict.
            if (Files.exists(target.getKey())) {
                if (Files.size(target.getKey()) != target.getValue().length
                        || !Arrays.equals(Files.readAllBytes(target.getKey()), target.getValue())) {
                    throw new IOException("Blueprint cache conflict");
                }
            } else {
                // CREATE_NEW fails instead of overwriting if the file appeared between the
                // existence check and the write.
                Files.write(target.getKey(), target.getValue(), StandardOpenOption.CREATE_NEW);
            }
        }
        // Paths are rewritten to the installed copies and validated only after every file is on
        // disk.
        remap(definition, p -> importedPath(hash, p));
        definition.normalizeAndValidate();
        return definition;
    }
    /**
     * Rewrites each asset path the definition holds: the three top-level ones, the projectile
     * effect and model paths, and each bone's model, texture and point effect.
     */
    private static void remap(CustomDeviceDefinition definition, UnaryOperator<String> map) {
        definition.geckoModel = map.apply(definition.geckoModel);
        definition.geckoTexture = map.apply(definition.geckoTexture);
        definition.fireAnimation = map.apply(definition.fireAnimation);
        definition.projectileFx.fx = map.apply(definition.projectileFx.fx);
        definition.projectileModel.remap(map);
        for (var bone : definition.bones) {
            bone.model = map.apply(bone.model);
            bone.texture = map.apply(bone.texture);
            bone.pointFx.fx = map.apply(bone.pointFx.fx);
        }
    }
}
