/*
 * Imports a GeckoLib model and texture into a custom device definition, checking both files before
 * anything is copied. importModel resolves the chosen files and reads the geometry through
 * readGeometry. It then checks the PNG header against the model's declared texture size, converts
 * each bone into a definition bone, and enforces the functional-bone hierarchy for turrets,
 * weapons and thrusters. Files taken from another type's folder are copied under geckolib/<id>/ of
 * the target type. For turrets and weapons, a sibling animation file is also copied and bound as
 * the fire animation.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CustomGeckoAsset {
    private CustomGeckoAsset() {
    }

    public static CustomDeviceDefinition importModel(
            String modelRoot,
            String id,
            String geometryFile,
            String textureFile) throws IOException {
        CustomDeviceDefinition definition = CustomDeviceDefinition.createNew(id, modelRoot);
        definition.assetSource = "geckolib";
        SourceAsset geometry = sourceAsset(modelRoot, geometryFile);
        SourceAsset texture = sourceAsset(modelRoot, textureFile);
        definition.geckoModel = geometry.relative();
        definition.geckoTexture = texture.relative();
        // The geckolib/ folder rule is checked on the normalized relative paths before any file is
        // touched.
        if (!definition.geckoModel.startsWith("geckolib/") || !definition.geckoTexture.startsWith("geckolib/")) {
            throw new IllegalArgumentException("Place native assets in AeroIE_custom/<type>/geckolib/");
        }
        Path texturePath = CustomDeviceStorage.resolveResource(texture.type(), texture.relative());
        Path geometryPath = CustomDeviceStorage.resolveResource(geometry.type(), geometry.relative());
        // The 16 MiB cap is checked before the texture is opened, so an oversized file is never
        // read.
        if (!Files.isRegularFile(texturePath) || Files.size(texturePath) > 16 * 1024 * 1024) {
            throw new IOException("Missing or oversized GeckoLib PNG");
        }
        // Decoration models keep bone names exactly as written, while other types get bare
        // functional names numbered and a root bone added when missing.
        JsonObject model = readGeometry(geometryPath, !"decoration".equals(modelRoot));
        try (InputStream input = Files.newInputStream(texturePath)) {
            // A PNG starts with the 8-byte signature followed by the IHDR chunk, whose width and
            // height are big-endian ints at offsets 16 and 20, so 24 bytes are enough.
            byte[] header = input.readNBytes(24);
            if (header.length != 24
                    || !Arrays.equals(Arrays.copyOf(header, 8), new byte[]{
                    (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'})) {
                throw new IOException("Invalid GeckoLib PNG header");
            }
            ByteBuffer chunk = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
            int width = chunk.getInt(16);
            int height = chunk.getInt(20);
            JsonObject description = model.getAsJsonObject("description");
            // The image must match the declared size exactly: a 128x64 PNG passes for a model
            // declaring 128x64, while a 256x128 PNG fails even though the ratio is the same.
            if (width < 1
                    || height < 1
                    || width > 8192
                    || height > 8192
                    || width != description.get("texture_width").getAsInt()
                    || height != description.get("texture_height").getAsInt()) {
                throw new IOException("PNG dimensions must match the model's texture_width/texture_height (maximum 8192)");
            }
        }
        definition.bones = new ArrayList<>();
        // These bones are the ones readGeometry already rewrote, so names are canonical and any
        // added root bone is included.
        for (JsonElement element : model.getAsJsonArray("bones")) {
            JsonObject source = element.getAsJsonObject();
            CustomDeviceDefinition.Bone bone = CustomDeviceDefinition.Bone.root(
                    source.get("name").getAsString());
            if (source.has("parent")) bone.parent = source.get("parent").getAsString();
            // Convert pixel pivots to block units; the pivot X axis and the X/Y rotations are mirrored.
            float[] pivot = vector(source, "pivot");
            // For example, a pivot of [8, 4, -2] pixels becomes [-0.5, 0.25, -0.125] blocks, and a
            // rotation of [10, 20, 30] becomes [-10, -20, 30] degrees.
            bone.pivot = new float[]{-pivot[0] / 16f, pivot[1] / 16f, pivot[2] / 16f};
            float[] rotation = vector(source, "rotation");
            bone.rotation = new float[]{-rotation[0], -rotation[1], rotation[2]};
            definition.bones.add(bone);
        }
        boolean decoration = "decoration".equals(modelRoot);
        // Decorations carry no functional points at all; other types count every bone named by the
        // prefix plus a number.
        definition.firepointCount = decoration ? 0 : count(definition, "firepoint");
        definition.flamepointCount = decoration ? 0 : count(definition, "flamepoint");
        definition.trailpointCount = decoration ? 0 : count(definition, "trailpoint");
        try {
            // Any IllegalArgumentException raised in this block, including from
            // normalizeAndValidate, is rewrapped as SkeletonValidationException below.
            definition.normalizeAndValidate();
            if ("turret".equals(modelRoot)) {
                requireAncestor(definition, "turret", "root");
                requireAncestor(definition, "cannon", "turret");
                // The counted numbers must run from 1 without gaps. With bones firepoint1,
                // firepoint2 and firepoint5 the count is 3, so firepoint3 is looked up, is not
                // found, and requireAncestor fails.
                for (int index = 1; index <= definition.firepointCount; index++) {
                    requireAncestor(definition, "firepoint" + index, "cannon");
                }
            } else if ("weapon".equals(modelRoot)) {
                for (int index = 1; index <= definition.firepointCount; index++) {
                    requireAncestor(definition, "firepoint" + index, "root");
                }
            } else if ("thruster".equals(modelRoot)) {
                for (int index = 1; index <= definition.flamepointCount; index++) {
                    requireAncestor(definition, "flamepoint" + index, "root");
                }
                for (int index = 1; index <= definition.trailpointCount; index++) {
                    requireAncestor(definition, "trailpoint" + index, "root");
                }
            }
        } catch (IllegalArgumentException exception) {
            throw new SkeletonValidationException(exception.getMessage(), exception);
        }

        // If either file came from another type's folder, both are copied under geckolib/<id>/ in
        // this type's folder. The second normalizeAndValidate then checks the rewritten paths.
        if (!modelRoot.equals(geometry.type()) || !modelRoot.equals(texture.type())) {
            String prefix = "geckolib/" + definition.id + "/";
            String targetGeometry = prefix + geometryPath.getFileName();
            String targetTexture = prefix + texturePath.getFileName();
            Path targetGeometryPath = CustomDeviceStorage.rootForDeviceType(modelRoot).resolve(targetGeometry);
            Path targetTexturePath = CustomDeviceStorage.rootForDeviceType(modelRoot).resolve(targetTexture);
            // Both targets are checked before the directory is created or either copy runs, so a
            // clash aborts the import without writing anything. An identical existing file is
            // reused rather than copied again.
            checkImportTarget(geometryPath, targetGeometryPath);
            checkImportTarget(texturePath, targetTexturePath);
            Files.createDirectories(targetGeometryPath.getParent());
            if (!Files.exists(targetGeometryPath)) Files.copy(geometryPath, targetGeometryPath);
            if (!Files.exists(targetTexturePath)) Files.copy(texturePath, targetTexturePath);
            definition.geckoModel = targetGeometry;
            definition.geckoTexture = targetTexture;
            definition.normalizeAndValidate();
        }
        // This runs after any copy so the animation is placed beside the geometry's final
        // location.
        bindCompanionAnimation(definition, geometry);
        return definition;
    }

    /**
     * For turrets and weapons only, looks beside the source geometry for a companion animation
     * file, trying .animation.json before .animations.json. When one is found it is validated
     * against the source type, copied next to the definition's geometry, and recorded with its
     * default animation name. When no file is found the definition is left unchanged.
     */
    private static void bindCompanionAnimation(CustomDeviceDefinition definition, SourceAsset geometry) throws IOException {
        if (!"turret".equals(definition.deviceType) && !"weapon".equals(definition.deviceType)) return;
        Path geometryPath = CustomDeviceStorage.resolveResource(geometry.type(), geometry.relative());
        // For example, cannon.geo.json gives the base name cannon. A file without the .geo.json
        // suffix keeps its whole name as the base.
        String baseName = geometryPath.getFileName().toString().replaceFirst("\\.geo\\.json$", "");
        Path animationPath = null;
        for (String suffix : List.of(".animation.json", ".animations.json")) {
            Path candidate = geometryPath.resolveSibling(baseName + suffix);
            if (Files.isRegularFile(candidate)) {
                animationPath = candidate;
                break;
            }
        }
        if (animationPath == null) return;
        // Backslashes become forward slashes so the stored relative path has the same form on
        // every OS.
        String companionRelative = CustomDeviceStorage.rootForDeviceType(geometry.type())
                .relativize(animationPath)
                .toString()
                .replace('\\', '/');
        CustomTurretAnimationResources.validate(geometry.type(), companionRelative);
        Path targetGeometry = CustomDeviceStorage.resolveResource(definition.deviceType, definition.geckoModel);
        // The target folder is either the original geometry folder or the geckolib/<id>/ copy made
        // by importModel.
        Path targetAnimation = targetGeometry.resolveSibling(animationPath.getFileName());
        checkImportTarget(animationPath, targetAnimation);
        if (!Files.exists(targetAnimation)) Files.copy(animationPath, targetAnimation);
        definition.fireAnimation = CustomDeviceStorage.rootForDeviceType(definition.deviceType)
                .relativize(targetAnimation)
                .toString()
                .replace('\\', '/');
        definition.fireAnimationName = CustomTurretAnimationResources.defaultAnimationName(
                definition.deviceType, definition.fireAnimation);
        definition.normalizeAndValidate();
    }

    /**
     * Because this subclasses IllegalArgumentException, callers can catch skeleton failures
     * separately, while plain IllegalArgumentException handlers still catch them.
     */
    public static final class SkeletonValidationException extends IllegalArgumentException {
        public SkeletonValidationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private record SourceAsset(String type, String relative) {
    }

    /**
     * A "type:path" value picks a file from another device type's folder; for example,
     * "weapon:geckolib/gun.geo.json" yields type weapon and path geckolib/gun.geo.json. Only the
     * first colon splits, and without a colon the selected type is used.
     */
    private static SourceAsset sourceAsset(String selectedType, String selectedFile) {
        int separator = selectedFile.indexOf(':');
        String type = separator < 0 ? selectedType : selectedFile.substring(0, separator);
        if (!CustomDeviceDefinition.DEVICE_TYPES.contains(type)) {
            throw new IllegalArgumentException("Invalid GeckoLib source type: " + type);
        }
        String value = separator < 0 ? selectedFile : selectedFile.substring(separator + 1);
        return new SourceAsset(type, CustomDeviceStorage.normalizeRelativePath(value));
    }

    private static void checkImportTarget(Path source, Path target) throws IOException {
        // A target is accepted when it is absent or is a regular file byte-identical to the
        // source, since Files.mismatch returns -1 for equal content. A directory or a differing
        // file aborts.
        if (Files.exists(target)
                && (!Files.isRegularFile(target) || Files.mismatch(source, target) != -1L)) {
            throw new IOException("Import target already contains a different asset; choose another ID: " + target);
        }
    }

    /**
     * Walks up parent links from the child, passing as soon as any bone on the chain names
     * expectedParent as its parent, so a direct or deeper link both count. A missing child, a
     * parent name without a bone, or reaching a blank parent fails.
     */
    private static void requireAncestor(CustomDeviceDefinition definition, String child, String expectedParent) {
        CustomDeviceDefinition.Bone current = definition.findBone(child);
        while (current != null && !current.parent.isBlank()) {
            if (expectedParent.equals(current.parent)) return;
            current = definition.findBone(current.parent);
        }
        throw new IllegalArgumentException(child + " must descend from " + expectedParent);
    }

    public static JsonObject readGeometry(Path path) throws IOException {
        return readGeometry(path, true);
    }

    public static JsonObject readGeometry(Path path, boolean allowFunctionalGroups) throws IOException {
        // The 2 MiB cap is checked before the whole file is read into memory.
        if (!Files.isRegularFile(path) || Files.size(path) > 2 * 1024 * 1024) {
            throw new IOException("Missing or oversized GeckoLib model");
        }
        JsonObject document = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray geometries = document.getAsJsonArray("minecraft:geometry");
        // Exactly one geometry entry is accepted; its declared texture size is what importModel
        // later compares against the PNG.
        if (geometries == null || geometries.size() != 1) {
            throw new IllegalArgumentException("Provide exactly one GeckoLib geometry");
        }
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        if (description == null
                || description.get("texture_width").getAsInt() < 1
                || description.get("texture_height").getAsInt() < 1) {
            throw new IllegalArgumentException("Invalid texture dimensions");
        }
        JsonArray bones = geometry.getAsJsonArray("bones");
        // Between 1 and 64 bones are allowed; the cap also limits the root bone added below.
        if (bones == null || bones.isEmpty() || bones.size() > 64) {
            throw new IllegalArgumentException("Invalid GeckoLib bone count");
        }
        Set<String> names = new HashSet<>();
        for (JsonElement element : bones) {
            JsonObject bone = element.getAsJsonObject();
            String sourceName = bone.get("name").getAsString();
            // Duplicates are found after canonicalization, so a model holding both "firepoint" and
            // "firepoint1" is rejected.
            String name = allowFunctionalGroups ? canonicalName(sourceName) : sourceName;
            if (name.isBlank() || name.length() > 128 || !names.add(name)) {
                throw new IllegalArgumentException("Invalid or duplicate GeckoLib bone: " + name);
            }
            // Bare functional group names are stored in their first numbered form.
            bone.addProperty("name", name);
            // Parent references are rewritten too, so a child of "firepoint" still finds
            // "firepoint1".
            if (allowFunctionalGroups && bone.has("parent")) {
                bone.addProperty("parent", canonicalName(bone.get("parent").getAsString()));
            }
            // These calls only reject malformed pivot or rotation arrays early; importModel reads
            // the values again.
            vector(bone, "pivot");
            vector(bone, "rotation");
        }
        // Functional models need a root bone; add an empty one and hang all top-level bones under it.
        if (allowFunctionalGroups && !names.contains("root")) {
            // A 64-bone model has no room for the extra root, so it is rejected rather than
            // exceeding the cap.
            if (bones.size() == 64) {
                throw new IllegalArgumentException("No room for root bone");
            }
            // This loop runs before the root is appended, so the root itself never receives a
            // parent.
            for (JsonElement element : bones) {
                JsonObject bone = element.getAsJsonObject();
                if (!bone.has("parent")) {
                    bone.addProperty("parent", "root");
                }
            }
            JsonObject root = new JsonObject();
            root.addProperty("name", "root");
            root.add("pivot", JsonParser.parseString("[0,0,0]"));
            bones.add(root);
        }
        return geometry;
    }

    /**
     * Only the three bare functional names change: "firepoint" becomes "firepoint1", while
     * "firepoint2" or "cannon" pass through unchanged.
     */
    public static String canonicalName(String source) {
        return switch (source) {
            case "firepoint", "flamepoint", "trailpoint" -> source + "1";
            default -> source;
        };
    }

    private static int count(CustomDeviceDefinition definition, String prefix) {
        // matches must fit the whole id, so "firepoint12" counts but "firepoint0", "firepoint01"
        // and "firepoint1a" do not.
        return (int) definition.bones.stream()
                .filter(bone -> bone.id.matches(prefix + "[1-9][0-9]*"))
                .count();
    }

    private static float[] vector(JsonObject bone, String key) {
        // An absent key means a zero vector. A present key must hold exactly three finite numbers,
        // so NaN or infinity is rejected.
        if (!bone.has(key)) {
            return new float[]{0f, 0f, 0f};
        }
        JsonArray array = bone.getAsJsonArray(key);
        if (array.size() != 3) throw new IllegalArgumentException("Invalid bone " + key);
        float[] values = new float[3];
        for (int index = 0; index < 3; index++) {
            values[index] = array.get(index).getAsFloat();
            if (!Float.isFinite(values[index])) {
                throw new IllegalArgumentException("Non-finite bone " + key);
            }
        }
        return values;
    }
}
