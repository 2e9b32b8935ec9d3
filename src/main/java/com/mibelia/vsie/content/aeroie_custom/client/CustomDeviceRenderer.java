/*
 * Renders each placed custom device every frame. The placer highlight is drawn first, before the
 * definition is even checked. A GeckoLib definition copies the block's pose into blockOrigin,
 * loads its resources and hands off to GeckoLib. GeckoLib then calls the Model for resource
 * locations, rotateBlock to mount the model, and the render layer for every bone so that fire,
 * flame and trail points can be placed relative to blockOrigin. Any other definition is drawn as
 * an OBJ mesh under the mount pose for its FACING. One renderer serves every device, so
 * blockOrigin must be set before each GeckoLib render.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceGeoResources;
import com.mibelia.vsie.content.aeroie_custom.CustomDevicePointTransform;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceResourceGuard;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretBlockEntity;
import com.mibelia.vsie.integration.blueprint.BlueprintAssetsClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a placed custom device posed for the face it is mounted by: a GeckoLib model with its
 * fire, flame and trail points, or its OBJ bones; and the cell's outline while the placer is held.
 */
public final class CustomDeviceRenderer extends GeoBlockRenderer<CustomTurretBlockEntity> {
    /** The block's own pose in this frame, before the model is mounted. */
    private Matrix4f blockOrigin = new Matrix4f();

    public CustomDeviceRenderer(BlockEntityRendererProvider.Context context) {
        // GeckoLib asks the Model for each device's resource locations, and calls the layer below
        // once per bone during super.render.
        super(new Model());
        addRenderLayer(new GeoRenderLayer<>(this) {
            @Override
            public void renderForBone(PoseStack poseStack, CustomTurretBlockEntity device, GeoBone bone, RenderType renderType,
                                      MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
                // blockOrigin is the block pose taken in render before GeckoLib moved and rotated
                // the stack, so the point layer can relate each bone back to the block.
                CustomGeckoPointLayer.render(device, bone, poseStack, blockOrigin, bufferSource);
            }
        });
    }

    @Override
    public void render(CustomTurretBlockEntity device, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        // Drawn for every device, even one without a definition.
        CustomDeviceHighlight.render(poseStack, bufferSource);
        CustomDeviceDefinition definition = device.getDefinition();
        // Nothing more is drawn without a definition; this also keeps the Model and rotateBlock,
        // which call getDefinition() with no null check, from running.
        if (definition == null) return;
        // A device pasted from a blueprint whose package this client lacks asks the server for it.
        if (!CustomDeviceResourceGuard.isLoadableDefinition(definition)) BlueprintAssetsClient.ensure(device.getBlockPos(), definition);
        if (definition.isGeckoAsset()) {
            // A copy is needed because translate and mulPose change the current top pose's matrix
            // in place.
            blockOrigin = new Matrix4f(poseStack.last().pose());
            boolean loaded;
            try {
                // A failure to load, checked or unchecked, counts as not loaded: the GeckoLib
                // model is skipped for this frame and loading is tried again on the next call.
                loaded = CustomDeviceGeoResources.ensureLoaded(definition.deviceType, definition.geckoModel);
            } catch (IOException | RuntimeException exception) {
                loaded = false;
            }
            if (loaded) super.render(device, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }
        // The OBJ path applies the mount pose itself, because rotateBlock runs only inside
        // GeckoLib's render; push and pop keep the pose from leaking into later drawing.
        poseStack.pushPose();
        poseStack.mulPose(CustomDevicePointTransform.mountPose(definition, device.getBlockState().getValue(BlockStateProperties.FACING).getName()));
        CustomDeviceMeshRenderer.render(definition, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /** The GeckoLib renderer has moved to the bottom centre of the block; the mount pose starts from its corner. */
    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Removes GeckoLib's half-block offset on x and z so the mount pose gets the same origin
        // as on the OBJ path; because super is not called, this replaces GeckoLib's own facing
        // rotation rather than adding to it.
        poseStack.translate(-0.5F, 0F, -0.5F);
        poseStack.mulPose(CustomDevicePointTransform.mountPose(getAnimatable().getDefinition(), facing.getName()));
    }

    private static final class Model extends GeoModel<CustomTurretBlockEntity> {
        @Override
        public ResourceLocation getModelResource(CustomTurretBlockEntity device) {
            // Looked up per device on every call, so this one Model serves devices of any
            // definition.
            return CustomDeviceGeoResources.modelLocation(device.getDefinition().deviceType, device.getDefinition().geckoModel);
        }

        @Override
        public ResourceLocation getTextureResource(CustomTurretBlockEntity device) {
            // FALLBACK_TEXTURE is handed to the cache as the texture to fall back on.
            return CustomDeviceAssetCache.texture(device.getDefinition().deviceType, device.getDefinition().geckoTexture,
                    CustomDeviceMeshRenderer.FALLBACK_TEXTURE);
        }

        /** The fire clips are read by the device's firing. */
        @Override
        public ResourceLocation getAnimationResource(CustomTurretBlockEntity device) {
            return CustomDeviceGeoResources.modelLocation(device.getDefinition().deviceType, device.getDefinition().fireAnimation);
        }
    }
}
