/*
 * Holds the visual model a projectile entity carries and converts it between a decoration
 * definition, an NBT tag for entity data, and a definition for the OBJ/GeckoLib renderer.
 * fromDecoration and fromTag both end in normalizeAndValidate, which trims, lowercases and checks
 * the fields, and remap rewrites asset paths. The transient caches cachedTag and renderDefinition
 * are cleared by normalizeAndValidate and remap; writing the public fields directly leaves the
 * caches holding earlier values until one of those runs.
 */
package com.mibelia.vsie.content.aeroie_custom;

import com.google.gson.Gson;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

/** Compact runtime visual data carried by one projectile entity. */
public final class CustomProjectileModel {
    /**
     * Gson skips transient fields by default, so neither cache ends up in the tag.
     */
    private static final Gson GSON = new Gson();

    /** default, obj, decoration or geckolib */
    public String source = "default";
    public String resourceType = "decoration";
    public String name = "";
    /** obj or geckolib; geometry lives in {@link #bones}. */
    public String assetSource = "obj";
    public String geckoModel = "", geckoTexture = "";
    public List<CustomDeviceDefinition.Bone> bones = new ArrayList<>();
    /**
     * Translation and rotation; each must hold exactly three finite floats.
     */
    public float[] offset = {0f, 0f, 0f}, rotation = {0f, 0f, 0f};
    private transient CompoundTag cachedTag;
    private transient CustomDeviceDefinition renderDefinition;

    public boolean enabled() { return !"default".equals(source); }

    public static CustomProjectileModel fromDecoration(CustomDeviceDefinition definition, String source) {
        if (!"decoration".equals(definition.deviceType))
            throw new IllegalArgumentException("Select a decoration definition");
        // Works on definition.copy() and gives each bone a new CustomFxConfig, so the projectile's
        // bones carry no configured point effects.
        CustomDeviceDefinition copy = definition.copy();
        CustomProjectileModel model = new CustomProjectileModel();
        model.source = source;
        model.resourceType = copy.deviceType;
        model.name = copy.name;
        model.assetSource = copy.assetSource;
        // geckoModel is kept only for Gecko assets, but geckoTexture is copied in either case.
        model.geckoModel = copy.isGeckoAsset() ? copy.geckoModel : "";
        model.geckoTexture = copy.geckoTexture;
        model.bones = copy.bones;
        for (CustomDeviceDefinition.Bone bone : model.bones) bone.pointFx = new CustomFxConfig();
        model.normalizeAndValidate();
        return model;
    }

    public void normalizeAndValidate() {
        // The render cache is dropped first because the fields below may change.
        renderDefinition = null;
        // A null value falls back to its default; anything else is trimmed and lowercased, so "
        // OBJ " becomes "obj".
        source = source == null ? "default" : source.trim().toLowerCase(Locale.ROOT);
        resourceType = resourceType == null ? "decoration" : resourceType.trim().toLowerCase(Locale.ROOT);
        assetSource = assetSource == null ? "obj" : assetSource.trim().toLowerCase(Locale.ROOT);
        geckoModel = CustomDeviceStorage.normalizeRelativePath(geckoModel);
        geckoTexture = CustomDeviceStorage.normalizeRelativePath(geckoTexture);
        if (bones == null) bones = new ArrayList<>();
        if (!List.of("default", "obj", "decoration", "geckolib").contains(source))
            throw new IllegalArgumentException("Invalid projectile model source");
        // resourceType must be a known device type or "components".
        if (!CustomDeviceDefinition.DEVICE_TYPES.contains(resourceType) && !"components".equals(resourceType))
            throw new IllegalArgumentException("Invalid projectile resource root");
        if (name == null || name.length() > 64)
            throw new IllegalArgumentException("Invalid projectile model name");
        for (float[] vector : new float[][]{offset, rotation}) {
            if (vector == null || vector.length != 3)
                throw new IllegalArgumentException("Invalid projectile transform");
            for (float value : vector) if (!Float.isFinite(value))
                throw new IllegalArgumentException("Non-finite projectile transform");
        }
        // Asset checks run only when source is not "default"; source "decoration" accepts either
        // asset source, while "obj" and "geckolib" must match assetSource.
        if (enabled()) {
            if (!List.of("obj", "geckolib").contains(assetSource))
                throw new IllegalArgumentException("Invalid projectile model asset source");
            if (("obj".equals(source) && !"obj".equals(assetSource))
                || ("geckolib".equals(source) && !"geckolib".equals(assetSource)))
                throw new IllegalArgumentException("Projectile source does not match its geometry");
            // Validates through a fresh, uncached definition that shares this model's bones list.
            visualDefinition(false).normalizeAndValidate();
        }
        cachedTag = null;
    }

    /** Supplies the exact model definition consumed by the OBJ/GeckoLib pipeline. */
    public CustomDeviceDefinition visualDefinition(boolean forRendering) {
        // With forRendering the result is cached and takes resourceType as deviceType; otherwise
        // each call builds a new definition that stays "decoration".
        if (forRendering && renderDefinition != null) return renderDefinition;
        CustomDeviceDefinition definition =
            CustomDeviceDefinition.createNew("projectile_model", "decoration");
        definition.name = name.isBlank() ? "Projectile" : name;
        definition.assetSource = assetSource;
        definition.geckoModel = geckoModel;
        definition.geckoTexture = geckoTexture;
        definition.bones = bones;
        if (forRendering) {
            definition.deviceType = resourceType;
            renderDefinition = definition;
        }
        return definition;
    }

    /**
     * Lists non-blank asset paths, the Gecko model and texture first and then each bone's model
     * and texture in order; duplicates are kept, and the list is empty when the model is disabled.
     */
    public List<String> paths() {
        ArrayList<String> paths = new ArrayList<>();
        if (!enabled()) return paths;
        if (!geckoModel.isBlank()) paths.add(geckoModel);
        if (!geckoTexture.isBlank()) paths.add(geckoTexture);
        for (CustomDeviceDefinition.Bone bone : bones) {
            if (!bone.model.isBlank()) paths.add(bone.model);
            if (!bone.texture.isBlank()) paths.add(bone.texture);
        }
        return paths;
    }

    /**
     * Applies map to every non-blank path, blank paths stay "", and both caches are cleared.
     */
    public void remap(UnaryOperator<String> map) {
        renderDefinition = null;
        geckoModel = geckoModel.isBlank() ? "" : map.apply(geckoModel);
        geckoTexture = geckoTexture.isBlank() ? "" : map.apply(geckoTexture);
        for (CustomDeviceDefinition.Bone bone : bones) {
            if (!bone.model.isBlank()) bone.model = map.apply(bone.model);
            if (!bone.texture.isBlank()) bone.texture = map.apply(bone.texture);
        }
        cachedTag = null;
    }

    public CompoundTag toTag() {
        // Converted once and cached; every call returns the same tag instance until a cache reset.
        if (cachedTag == null)
            cachedTag = (CompoundTag) JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, GSON.toJsonTree(this));
        return cachedTag;
    }
    public static CustomProjectileModel fromTag(CompoundTag tag) {
        // An empty tag gives the default, disabled model without validation.
        if (tag.isEmpty()) return new CustomProjectileModel();
        // Invalid data makes normalizeAndValidate throw IllegalArgumentException.
        CustomProjectileModel model = GSON.fromJson(NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag), CustomProjectileModel.class);
        model.normalizeAndValidate();
        return model;
    }
}
