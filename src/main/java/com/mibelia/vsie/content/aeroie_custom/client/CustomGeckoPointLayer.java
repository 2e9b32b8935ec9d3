/*
 * Draws the effect point of one GeckoLib bone for a placed device, and is called per bone with the
 * shared pose stack and the block's origin matrix. Only fire, flame and trail point bones pass, or
 * the root bone when the definition places its firepoint at the origin. The pose is moved onto
 * that bone, and both the render pose and a block-local copy of it go to
 * CustomDeviceMeshRenderer.renderGeckoPoint. The push and pop pair leaves the caller's pose stack
 * as it was on return.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceBlockEntity;
import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mibelia.vsie.content.aeroie_custom.CustomDevicePointTransform;
import com.mibelia.vsie.content.aeroie_custom.CustomTurretBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.util.RenderUtil;

/** Renders firepoint, flamepoint and trailpoint bones of GeckoLib device models. */
public final class CustomGeckoPointLayer {
    private CustomGeckoPointLayer() {}

    public static void render(CustomDeviceBlockEntity device, GeoBone bone, PoseStack poseStack,
                              Matrix4f blockOrigin, MultiBufferSource bufferSource) {
        // In origin firepoint mode the root bone acts as the muzzle, and it is later rendered
        // under the name firepoint1 instead of root.
        boolean originPoint = device.getDefinition().usesOriginFirepoint()
                && "root".equals(bone.getName());
        // Non-Gecko assets and decoration devices never draw points. Otherwise a bone passes only
        // if it is the origin root or belongs to one of the three point groups.
        if (!device.getDefinition().isGeckoAsset()
                || "decoration".equals(device.getDefinition().deviceType)
                || (!originPoint
                && !CustomDeviceDefinition.isFirepointBoneGroup(bone.getName())
                && !CustomDeviceDefinition.isFlamepointBoneGroup(bone.getName())
                && !CustomDeviceDefinition.isTrailpointBoneGroup(bone.getName()))) {
            return;
        }
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        // Named point bones are placed at their own pivot. The origin root instead takes the
        // turret's previous yaw and then its pitch, Y before X, so the firepoint follows the aim.
        // A device that is not a turret gets no extra rotation here.
        if (!originPoint) {
            RenderUtil.translateToPivotPoint(poseStack, bone);
        } else if (device instanceof CustomTurretBlockEntity turret) {
            poseStack.mulPose(Axis.YP.rotation(turret.prevyrot));
            poseStack.mulPose(Axis.XP.rotation(turret.prevxrot));
        }
        // Rotates the point frame half a turn about Y after the bone transform and before either
        // pose is sampled.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f));
        // A fresh stack holds only the bone pose relative to blockOrigin, as converted by
        // toBlockLocal. This gives the renderer a block-space position alongside the render-space
        // poseStack.
        PoseStack spaceSample = new PoseStack();
        spaceSample.mulPose(CustomDevicePointTransform.toBlockLocal(blockOrigin, poseStack.last().pose()));
        CustomDeviceMeshRenderer.renderGeckoPoint(device,
                originPoint ? "firepoint1" : bone.getName(), poseStack, spaceSample, bufferSource);
        poseStack.popPose();
    }
}
