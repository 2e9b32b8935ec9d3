/*
 * Builds and draws a static GeckoLib model for a custom device definition, and reports where its
 * named pivot bones sit for the editor. render resolves the model file and rebakes the model only
 * when the file's modification time differs from the cached one. It then draws every bone with the
 * definition's texture through one shared GeoRenderer instance whose event and animation hooks do
 * nothing. importantPivots reads the same MODELS cache without loading anything, so it returns an
 * empty list until render has baked that path. An exception in either method is caught and leaves
 * the output empty or partly drawn.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mibelia.vsie.content.aeroie_custom.CustomGeckoAsset;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.util.RenderUtil;

/** Renders a GeckoLib model without animation, cached per file and modification time. */
final class CustomGeckoPreview implements GeoRenderer<GeoAnimatable> {
    /**
     * One shared instance is enough because drawBone keeps no state between calls; the object
     * serves as the receiver for GeoRenderer's cube drawing.
     */
    private static final CustomGeckoPreview INSTANCE = new CustomGeckoPreview();
    /**
     * Keyed by resolved file path; an entry is replaced only when the same path is seen again with
     * a different modification time.
     */
    private static final Map<Path, Entry> MODELS = new HashMap<>();
    private record Entry(FileTime modified, BakedGeoModel model) {}

    static void render(CustomDeviceDefinition definition, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        try {
            Path path = CustomDeviceStorage.resolveResource(definition.deviceType, definition.geckoModel);
            FileTime modified = CustomDeviceAssetCache.modified(path);
            Entry entry = MODELS.get(path);
            // A cache miss or a changed timestamp rebuilds the model; an unchanged file reuses the
            // baked model on every frame.
            if (entry == null || !modified.equals(entry.modified())) {
                // Wraps the single geometry object in a minimal geometry document with format
                // version 1.12.0 so GeckoLib's Gson adapter can parse it as a Model.
                JsonObject root = new JsonObject();
                root.addProperty("format_version", "1.12.0");
                JsonArray geometry = new JsonArray();
                // The flag passed to readGeometry is true for every device type except decoration.
                geometry.add(CustomGeckoAsset.readGeometry(path, !"decoration".equals(definition.deviceType)));
                root.add("minecraft:geometry", geometry);
                Model raw = KeyFramesAdapter.GEO_GSON.fromJson(root, Model.class);
                entry = new Entry(modified, BakedModelFactory.getForNamespace("aeroie_custom")
                        .constructGeoModel(GeometryTree.fromModel(raw)));
                MODELS.put(path, entry);
            }
            ResourceLocation texture = CustomDeviceAssetCache.texture(
                    definition.deviceType, definition.geckoTexture,
                    CustomDeviceMeshRenderer.FALLBACK_TEXTURE);
            // entityCutoutNoCull draws both faces of each quad and discards fully transparent
            // pixels.
            VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(texture));
            // Top-level bones are walked recursively, with the caller's current pose as the model
            // origin.
            for (GeoBone bone : entry.model().topLevelBones()) INSTANCE.drawBone(
                    poseStack, bone, buffer, packedLight);
        } catch (Exception ignored) {
        }
    }

    static List<CustomImportantPivots.Point> importantPivots(CustomDeviceDefinition definition) {
        List<CustomImportantPivots.Point> points = new ArrayList<>();
        try {
            Path path = CustomDeviceStorage.resolveResource(definition.deviceType, definition.geckoModel);
            Entry entry = MODELS.get(path);
            // Without a baked entry there is nothing to report. Modification times are not
            // compared here, so the positions come from whichever version render last baked.
            if (entry == null) return points;
            // Starting from an identity pose gives positions in model space, measured in blocks.
            PoseStack pose = new PoseStack();
            for (GeoBone bone : entry.model().topLevelBones()) {
                collectPivots(definition, pose, bone, points);
            }
        } catch (Exception ignored) {}
        return points;
    }

    private static void collectPivots(
            CustomDeviceDefinition definition, PoseStack pose, GeoBone bone,
            List<CustomImportantPivots.Point> points
    ) {
        pose.pushPose();
        RenderUtil.prepMatrixForBone(pose, bone);
        // Passing true marks a GeckoLib model, so the root bone reports native_root rather than
        // anchor.
        String role = CustomImportantPivots.role(definition, bone.getName(), true);
        if (role != null) {
            // Pivots are stored in pixels, and dividing by 16 converts them to blocks. For
            // example, a pivot at (8, 16, 0) becomes (0.5, 1, 0) before the accumulated bone
            // transforms apply.
            Vector3f position = pose.last().pose().transformPosition(new Vector3f(
                    bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f));
            points.add(CustomImportantPivots.point(bone.getName(), position, role));
        }
        // Children are visited while this bone's pose is still pushed, so their pivots include
        // every ancestor's transform.
        for (GeoBone child : bone.getChildBones()) collectPivots(definition, pose, child, points);
        pose.popPose();
    }

    /**
     * Walks the bones without animation: push, apply the bone's transform, draw its cubes in full
     * white with no overlay, recurse into children, then pop.
     */
    private void drawBone(PoseStack poseStack, GeoBone bone,
                          VertexConsumer buffer, int packedLight) {
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        for (GeoCube cube : bone.getCubes()) {
            // A separate push and pop per cube keeps any pose change made while drawing one cube
            // from reaching the next cube or the children.
            poseStack.pushPose();
            renderCube(poseStack, cube, buffer, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            poseStack.popPose();
        }
        for (GeoBone child : bone.getChildBones()) {
            drawBone(poseStack, child, buffer, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * These overrides satisfy GeoRenderer with no model, no animatable and no events; only the
     * cube drawing used by drawBone matters here.
     */
    @Override public GeoModel<GeoAnimatable> getGeoModel() { return null; }
    @Override public GeoAnimatable getAnimatable() { return null; }
    @Override public void fireCompileRenderLayersEvent() {}
    @Override public void updateAnimatedTextureFrame(GeoAnimatable animatable) {}
    /**
     * Returns true, so the pre-render hook never cancels a render.
     */
    @Override public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model,
                                                MultiBufferSource bufferSource, float partialTick,
                                                int packedLight) { return true; }
    @Override public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model,
                                              MultiBufferSource bufferSource, float partialTick,
                                              int packedLight) {}
}
