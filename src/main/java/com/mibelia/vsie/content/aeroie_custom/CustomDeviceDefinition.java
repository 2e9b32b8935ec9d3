/*
 * Data model for a custom device, saved and loaded as pretty-printed JSON through Gson. Loading
 * always runs normalizeAndValidate, which cleans paths and keys through CustomDeviceStorage's
 * rules and rejects broken structure. A definition that comes out of fromJson therefore has a
 * valid id, a known type and source, and a bone tree without cycles. copy() uses the same JSON
 * round trip without validation, giving new bone and FX objects.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One custom device (turret, weapon, thruster or decoration): its bone hierarchy with OBJ or
 * GeckoLib geometry, function-point counts, fire animation, FX and projectile model. Saved as JSON.
 * Bones and FX configs hold no boolean fields (see {@link CustomFxConfig}).
 */
public final class CustomDeviceDefinition {
    public static final List<String> DEVICE_TYPES = List.of("turret", "weapon", "thruster", "decoration");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Caps both the bone list and each function-point count.
     */
    private static final int MAX_BONES = 64;

    public String id = "";
    public String name = "";
    public String deviceType = "turret";
    /** "obj" (bone meshes) or "geckolib" (one GeckoLib model). */
    public String assetSource = "obj";
    public String geckoModel = "";
    public String geckoTexture = "";
    public String fireAnimation = "";
    public String fireAnimationName = "";
    public List<Bone> bones = new ArrayList<>();
    public int firepointCount;
    public int flamepointCount;
    public int trailpointCount;
    public CustomProjectileModel projectileModel = new CustomProjectileModel();
    public CustomFxConfig projectileFx = new CustomFxConfig();

    /**
     * The new definition has one parentless bone named "root", so it passes the bone-count rule;
     * the id is only checked later, at validation or save.
     */
    public static CustomDeviceDefinition createNew(String id, String deviceType) {
        CustomDeviceDefinition definition = new CustomDeviceDefinition();
        definition.id = id;
        definition.name = id;
        definition.deviceType = deviceType;
        definition.bones.add(Bone.root("root"));
        return definition;
    }

    /** Parses and normalises; a broken file or rule throws an unchecked exception. */
    public static CustomDeviceDefinition fromJson(String json) {
        // Gson yields null for empty input, which becomes a parse error here instead of a null
        // result.
        CustomDeviceDefinition definition = GSON.fromJson(json, CustomDeviceDefinition.class);
        if (definition == null) throw new JsonParseException("Empty custom device definition");
        definition.normalizeAndValidate();
        return definition;
    }

    public String toJson() { return GSON.toJson(this); }

    /**
     * Fields are public and mutable; the round trip builds new objects, so editing the copy leaves
     * this instance as it was.
     */
    public CustomDeviceDefinition copy() { return GSON.fromJson(toJson(), CustomDeviceDefinition.class); }

    /**
     * Fills nulls with defaults, trims and lower-cases the keys, normalises every asset path, then
     * checks the rules: a known type and asset source, 1 to 64 uniquely named bones whose parents
     * exist without a cycle, finite 3-vectors and point counts of 0 to 64.
     */
    public void normalizeAndValidate() {
        // The id is checked first, so an invalid or empty id throws before anything else is
        // normalised.
        id = CustomDeviceStorage.definitionId(id);
        // The name falls back to the already normalised id, then must fit 64 characters.
        name = name == null || name.isBlank() ? id : name.trim();
        deviceType = deviceType == null ? "" : deviceType.trim().toLowerCase(Locale.ROOT);
        assetSource = assetSource == null ? "obj" : assetSource.trim().toLowerCase(Locale.ROOT);
        // A path throws IllegalArgumentException when it is absolute or holds a colon or a ".."
        // segment, so validation fails on such paths as well.
        geckoModel = CustomDeviceStorage.normalizeRelativePath(geckoModel);
        geckoTexture = CustomDeviceStorage.normalizeRelativePath(geckoTexture);
        fireAnimation = CustomDeviceStorage.normalizeRelativePath(fireAnimation);
        fireAnimationName = fireAnimationName == null ? "" : fireAnimationName.trim();
        if (projectileFx == null) projectileFx = new CustomFxConfig();
        projectileFx.fx = CustomDeviceStorage.normalizeRelativePath(projectileFx.fx);
        if (projectileModel == null) projectileModel = new CustomProjectileModel();
        if (bones == null) bones = new ArrayList<>();
        if (name.length() > 64) throw new IllegalArgumentException("Device name is longer than 64 characters");
        if (!DEVICE_TYPES.contains(deviceType)) throw new IllegalArgumentException("Unknown device type: " + deviceType);
        if (!List.of("obj", "geckolib").contains(assetSource)) throw new IllegalArgumentException("Unknown asset source: " + assetSource);
        if (fireAnimationName.length() > 128) throw new IllegalArgumentException("Animation name is too long");
        if (bones.isEmpty() || bones.size() > MAX_BONES) throw new IllegalArgumentException("A device needs 1 to " + MAX_BONES + " bones");
        // The three point counts share the 0 to 64 range of the bone cap.
        for (int count : new int[]{firepointCount, flamepointCount, trailpointCount})
            if (count < 0 || count > MAX_BONES) throw new IllegalArgumentException("Invalid point count");
        // The first pass normalises each bone in place and builds an id map; the second pass needs
        // the complete map to walk parent chains.
        Map<String, Bone> byId = new HashMap<>();
        for (Bone bone : bones) {
            if (bone == null || bone.id == null || bone.id.isBlank() || bone.id.length() > 128)
                throw new IllegalArgumentException("Invalid bone name");
            bone.parent = bone.parent == null ? "" : bone.parent.trim();
            bone.model = CustomDeviceStorage.normalizeRelativePath(bone.model);
            bone.texture = CustomDeviceStorage.normalizeRelativePath(bone.texture);
            if (bone.pointFx == null) bone.pointFx = new CustomFxConfig();
            bone.pointFx.fx = CustomDeviceStorage.normalizeRelativePath(bone.pointFx.fx);
            for (float[] vector : new float[][]{bone.position, bone.pivot, bone.rotation, bone.scale}) {
                if (vector == null || vector.length != 3) throw new IllegalArgumentException("Bone " + bone.id + " needs 3-component vectors");
                for (float value : vector) if (!Float.isFinite(value)) throw new IllegalArgumentException("Non-finite value in bone " + bone.id);
            }
            // put returns the earlier bone with the same id, so a second "arm" is refused; ids are
            // compared as written, untrimmed.
            if (byId.put(bone.id, bone) != null) throw new IllegalArgumentException("Duplicate bone: " + bone.id);
        }
        for (Bone bone : bones) {
            Set<String> seen = new HashSet<>();
            // Walks up from each bone until it reaches a parentless one. With a under b and b
            // under a, the walk visits a, then b, then a again, which seen rejects as a cycle. A
            // bone that names itself as parent fails the same way on its second step.
            for (Bone cursor = bone; !cursor.parent.isBlank(); cursor = byId.get(cursor.parent)) {
                if (!seen.add(cursor.id)) throw new IllegalArgumentException("Bone cycle at " + bone.id);
                // Checked before the next step, so byId.get never yields null for the cursor.
                if (!byId.containsKey(cursor.parent)) throw new IllegalArgumentException("Missing parent bone: " + cursor.parent);
            }
        }
        // The projectile model is validated last, after all bone rules have passed.
        projectileModel.normalizeAndValidate();
    }

    public Bone findBone(String id) {
        for (Bone bone : bones) if (bone.id.equals(id)) return bone;
        return null;
    }

    public boolean isGeckoAsset() { return "geckolib".equals(assetSource); }

    /** A GeckoLib turret or weapon without firepoint bones fires from its root bone. */
    public boolean usesOriginFirepoint() {
        return isGeckoAsset() && ("turret".equals(deviceType) || "weapon".equals(deviceType))
            && bones.stream().noneMatch(bone -> isFirepointBoneGroup(bone.id));
    }

    /**
     * matches tests the whole name: "firepoint1" and "firepoint12" qualify, while "firepoint0",
     * "firepoint01" and "firepoint" do not.
     */
    public static boolean isFirepointBoneGroup(String name) { return name.matches("firepoint[1-9][0-9]*"); }

    public static boolean isFlamepointBoneGroup(String name) { return name.matches("flamepoint[1-9][0-9]*"); }

    public static boolean isTrailpointBoneGroup(String name) { return name.matches("trailpoint[1-9][0-9]*"); }

    /** One bone: its transform about its pivot, its OBJ mesh and texture, and its point FX. */
    public static final class Bone {
        public String id = "";
        /** Blank for a bone without parent. */
        public String parent = "";
        public float[] position = {0f, 0f, 0f};
        public float[] pivot = {0f, 0f, 0f};
        public float[] rotation = {0f, 0f, 0f};
        public float[] scale = {1f, 1f, 1f};
        public String model = "";
        public String texture = "";
        public CustomFxConfig pointFx = new CustomFxConfig();

        public static Bone root(String name) {
            Bone bone = new Bone();
            bone.id = name;
            return bone;
        }
    }
}
