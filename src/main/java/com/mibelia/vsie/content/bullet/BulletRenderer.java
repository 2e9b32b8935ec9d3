/*
 * Draws an entity as a small box, oriented toward a heading built from its previous and current
 * rotation, blended by the partial tick. The box is placed at eye height and rotated so that its
 * local -Z axis points along that heading. It is then emitted as six textured quads in one cutout,
 * no-cull buffer at the light level it was given.
 */
package com.mibelia.vsie.content.bullet;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The plain look of a bullet: a thin box half a block long, pointing along its interpolated heading. */
public class BulletRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("vsie", "textures/entity/bullet.png");
    /**
     * Half of the cross-section, so the box is 1/16 of a block wide and tall.
     */
    private static final float HALF_WIDTH = 1f / 32f;
    /**
     * The box runs from the origin 0.5 blocks along -Z, which the rotation below turns onto the
     * heading.
     */
    private static final float LENGTH = 0.5f;

    public BulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Paired with popPose at the end, so the translation and rotation affect only this entity.
        poseStack.pushPose();
        poseStack.translate(0.0F, entity.getEyeHeight(), 0.0F);
        // rotLerp blends old and new angles the short way around, so crossing the ±180 degree wrap
        // does not spin the box for a frame.
        Vec3 heading = Vec3.directionFromRotation(-Mth.rotLerp(partialTicks, entity.xRotO, entity.getXRot()),
                -Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot()));
        poseStack.mulPose(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), heading.toVector3f()));
        // No-cull drawing keeps each face visible from both sides whatever the winding.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        PoseStack.Pose pose = poseStack.last();
        float[] min = {-HALF_WIDTH, -HALF_WIDTH, -LENGTH};
        float[] max = {HALF_WIDTH, HALF_WIDTH, 0};
        // Each face: its normal axis and side, then its four corners around that axis.
        for (int axis = 0; axis < 3; axis++) {
            // Side 0 is the face at the box's minimum on this axis and side 1 the face at its
            // maximum.
            for (int side = 0; side < 2; side++) {
                float[] normal = new float[3];
                normal[axis] = side == 0 ? -1 : 1;
                for (int corner = 0; corner < 4; corner++) {
                    float[] point = new float[3];
                    point[axis] = side == 0 ? min[axis] : max[axis];
                    // The two axes that run across the face, in cyclic order after the normal
                    // axis.
                    int u = (axis + 1) % 3, v = (axis + 2) % 3;
                    boolean first = corner == 1 || corner == 2, second = corner >= 2;
                    // On the maximum side the u order is mirrored, so each face winds the same way
                    // about its own outward normal.
                    point[u] = first ^ side == 1 ? max[u] : min[u];
                    point[v] = second ? max[v] : min[v];
                    // Each face maps the whole texture from 0 to 1, untinted, at the light level
                    // passed in.
                    consumer.addVertex(pose, point[0], point[1], point[2]).setColor(0xFFFFFFFF).setUv(first ? 1 : 0, second ? 1 : 0)
                            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, normal[0], normal[1], normal[2]);
                }
            }
        }
        poseStack.popPose();
    }

    /**
     * Every entity drawn by this renderer uses the same texture.
     */
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
