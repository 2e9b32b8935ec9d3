/*
 * Draws devices built from OBJ bones: for each bone it loads the mesh through a cache checked by
 * modification time, picks a texture, and draws under the bone's composed transform. Texture
 * lookup goes through CustomDeviceAssetCache, which gives both the MTL material textures and the
 * uploaded PNGs. Separately, renderGeckoPoint records, per device, the block-local position of
 * each named point whenever it is drawn, and point reads it back. Points sit in a WeakHashMap
 * keyed by the device object, so an entry can go once nothing else references that device.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceBlockEntity;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceStorage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws custom devices built of OBJ bones, and keeps where the points of GeckoLib devices were drawn. */
public final class CustomDeviceMeshRenderer {
    /** Drawn where a device's texture is missing or does not decode. */
    public static final ResourceLocation FALLBACK_TEXTURE = ResourceLocation.fromNamespaceAndPath("vsie", "textures/block/custom_device.png");
    /** mesh is null when the file could not be read. */
    private record Mesh(FileTime modified, CustomObjMesh mesh) {}
    /**
     * Failed loads are cached with a null mesh and retried only when the file's stamp changes.
     */
    private static final Map<Path, Mesh> MESHES = new HashMap<>();
    /**
     * Maps each device to its point names and their last drawn block-local positions; a point is
     * overwritten each time it is drawn again.
     */
    private static final Map<CustomDeviceBlockEntity, Map<String, Vector3f>> POINTS = new WeakHashMap<>();

    private CustomDeviceMeshRenderer() {
    }

    /**
     * Each bone's mesh under its own and its parents' transforms. A bone's texture is its PNG, or
     * the first material texture its OBJ's MTL names, or the fallback.
     */
    public static void render(CustomDeviceDefinition definition, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        for (CustomDeviceDefinition.Bone bone : definition.bones) {
            // A bone with no model, or a mesh that fails to load, is skipped. Its children still
            // use its transform, because boneTransform rebuilds the chain from the definition.
            CustomObjMesh mesh = bone.model.isBlank() ? null : mesh(definition.deviceType, bone.model);
            if (mesh == null) continue;
            String texture = bone.texture;
            if (texture.isBlank()) {
                try {
                    // Takes the first entry in MTL order. For example, materials "metal" then
                    // "glass" give metal's texture, resolved relative to the device type's folder.
                    texture = CustomDeviceAssetCache.materialTextures(definition.deviceType, bone.model).values().stream().findFirst().orElse("");
                } catch (IOException | RuntimeException exception) {
                    texture = "";
                }
            }
            poseStack.pushPose();
            // The whole chain to the root is recomputed for each bone, so parent transforms are
            // never shared between draws.
            poseStack.mulPose(boneTransform(definition, bone));
            mesh.render(poseStack, buffers.getBuffer(WorldObjRenderTypes.world(
                    CustomDeviceAssetCache.texture(definition.deviceType, texture, FALLBACK_TEXTURE))), packedLight);
            poseStack.popPose();
        }
    }

    /** The bone's transform in the model, parents first: position, then rotation Z, Y, X and scale about its pivot. */
    private static Matrix4f boneTransform(CustomDeviceDefinition definition, CustomDeviceDefinition.Bone bone) {
        // A parent name that matches no bone is treated as no parent, so the bone is placed from
        // the model's origin.
        CustomDeviceDefinition.Bone parent = bone.parent.isBlank() ? null : definition.findBone(bone.parent);
        // Each chain starts from a new identity matrix, and the calls below change it in place, so
        // one bone's result never alters another's.
        Matrix4f transform = parent == null ? new Matrix4f() : boneTransform(definition, parent);
        // Moving to the pivot before rotating and scaling, then back after, makes the pivot the
        // fixed point. For example, with pivot (0, 1, 0), the model point (0, 1, 0) always lands
        // at position + (0, 1, 0), whatever the rotation and scale.
        return transform.translate(bone.position[0], bone.position[1], bone.position[2])
                .translate(bone.pivot[0], bone.pivot[1], bone.pivot[2])
                .rotateZ((float) Math.toRadians(bone.rotation[2]))
                .rotateY((float) Math.toRadians(bone.rotation[1]))
                .rotateX((float) Math.toRadians(bone.rotation[0]))
                .scale(bone.scale[0], bone.scale[1], bone.scale[2])
                .translate(-bone.pivot[0], -bone.pivot[1], -bone.pivot[2]);
    }

    private static CustomObjMesh mesh(String deviceType, String model) {
        Path path;
        try {
            path = CustomDeviceStorage.resolveResource(deviceType, model);
        } catch (RuntimeException exception) {
            return null;
        }
        FileTime modified = CustomDeviceAssetCache.modified(path);
        Mesh cached = MESHES.get(path);
        if (cached == null || !cached.modified().equals(modified)) {
            CustomObjMesh mesh;
            try {
                mesh = CustomObjMesh.load(path);
            } catch (IOException | RuntimeException exception) {
                mesh = null;
            }
            cached = new Mesh(modified, mesh);
            MESHES.put(path, cached);
        }
        return cached.mesh();
    }

    /**
     * A fire, flame or trail point of a GeckoLib device, drawn at renderPose. Keeps where it lies
     * in its block (the origin of blockLocalSample), which is where the device's shots and effects
     * start.
     */
    public static void renderGeckoPoint(CustomDeviceBlockEntity device, String pointName, PoseStack renderPose,
                                        PoseStack blockLocalSample, MultiBufferSource buffers) {
        // Maps the origin through the top pose of blockLocalSample, giving the point's place
        // inside its block at this draw.
        POINTS.computeIfAbsent(device, ignored -> new HashMap<>())
                .put(pointName, blockLocalSample.last().pose().transformPosition(new Vector3f()));
    }

    /** Where the point was last drawn, in block-local coordinates; null before it was. */
    public static Vector3f point(CustomDeviceBlockEntity device, String pointName) {
        Map<String, Vector3f> points = POINTS.get(device);
        // Null both for a device never drawn and for a point name it never drew.
        return points == null ? null : points.get(pointName);
    }
}
