/*
 * A GeckoLib render layer that draws a thruster's exhaust flame after its model. render skips
 * thrusters not firing and moves the pose to the top face, turning the mesh's +Z onto the exhaust.
 * It then calls renderFlameMesh with the synced flame length, the thruster's width and a seed
 * taken from the block position. renderFlameMesh adds the flicker and picks the colour,
 * crossedQuads builds the fan of quads about the flame's axis, and vertex writes each corner into
 * the lightning render type's buffer.
 */
package com.mibelia.vsie.content.thruster.client.trailflame;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a thruster's flame after its model. In the model's frame the thruster pushes along -Y, so
 * the exhaust leaves the top face (y = 1) along +Y.
 */
public class ThrusterFlameLayer extends GeoRenderLayer<AbstractThrusterBlockEntity> {
    public ThrusterFlameLayer(GeoRenderer<AbstractThrusterBlockEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, AbstractThrusterBlockEntity thruster, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Draws nothing when the thruster isn't working or its synced length is 0.
        if (!thruster.shouldRenderFlame()) return;
        // Pushed and popped as a pair so the flame's transforms don't leak into other layers.
        poseStack.pushPose();
        // Moves to the top face (y = 1), where the exhaust leaves in the model's frame.
        poseStack.translate(0, 1, 0);
        // Mesh +Z onto the exhaust (+Y); the Z offset (negative) starts the flame inside the nozzle.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
        poseStack.translate(0, 0, thruster.getZAxisOffset());
        // Game time plus the partial tick keeps the flicker smooth between ticks; with no level
        // the time is 0.
        float time = (thruster.getLevel() == null ? 0 : thruster.getLevel().getGameTime()) + partialTick;
        // The mesh starts at the Z offset, so subtracting it puts the tip at the synced distance.
        // For example, offset -0.3 and distance 2 give a 2.3-long mesh ending 2 past the face. The
        // block-position seed puts neighbouring thrusters out of phase, and 4 segments give 4
        // quads 45 degrees apart.
        renderFlameMesh(poseStack, bufferSource, thruster.getRaycastDistance() - thruster.getZAxisOffset(), thruster.getflamewidth(),
                thruster.getBlockPos().asLong(), time, 4, true);
        poseStack.popPose();
    }

    /**
     * A flame along local +Z from 0 to length: segments crossed quads turned about the axis,
     * radius wide at the nozzle and narrowing to a fifth at the tip, hot at the base and fading out.
     * With flicker its length wavers by up to a tenth, in a phase set by the seed.
     */
    public static void renderFlameMesh(PoseStack poseStack, MultiBufferSource bufferSource, float length, float radius, long seed,
                                       float timeTicks, int segments, boolean flicker) {
        // The negated test also rejects NaN, so a zero, negative or NaN length or radius draws
        // nothing.
        if (!(length > 0) || !(radius > 0)) return;
        // The sine scales the length between 0.9 and 1.1, so 2 wavers from 1.8 to 2.2, at 1.7
        // radians per tick. Its phase comes from the seed's low 16 bits times 0.37.
        float tip = flicker ? length * (1 + 0.1f * (float) Math.sin(timeTicks * 1.7f + (seed & 0xFFFF) * 0.37f)) : length;
        // The lightning type takes position and colour only. The orange colour fades from alpha 1
        // at the nozzle to 0 at the tip, and the half-width narrows from the radius to a fifth of
        // it.
        crossedQuads(bufferSource.getBuffer(RenderType.lightning()), poseStack.last().pose(), new Vector3f(), new Vector3f(0, 0, tip),
                radius, radius * 0.2f, segments, 1.0f, 0.55f, 0.2f, 1.0f, 0.0f);
    }

    /** Quads from one point to another, turned about that axis by 180 / segments degrees each, fading in colour and width. */
    static void crossedQuads(VertexConsumer buffer, Matrix4f pose, Vector3f from, Vector3f to, float fromHalfWidth, float toHalfWidth,
                             int segments, float red, float green, float blue, float fromAlpha, float toAlpha) {
        // A near-zero axis would make normalize divide by zero, so it draws nothing.
        Vector3f axis = new Vector3f(to).sub(from);
        if (axis.lengthSquared() < 1.0e-8f) return;
        axis.normalize();
        // Picks a perpendicular by crossing with Y, or with X when the axis is close to Y and the
        // Y cross would be near zero. For axis (0,0,1) this gives u = (-1,0,0) and v = (0,-1,0).
        Vector3f u = Math.abs(axis.y) < 0.9f ? new Vector3f(axis).cross(0, 1, 0).normalize() : new Vector3f(axis).cross(1, 0, 0).normalize();
        Vector3f v = new Vector3f(axis).cross(u);
        for (int i = 0; i < segments; i++) {
            // Angles run over half a turn only, since each quad spans both sides of the axis; 4
            // segments give 0, 45, 90 and 135 degrees.
            double angle = Math.PI * i / segments;
            Vector3f side = new Vector3f(u).mul((float) Math.cos(angle)).add(new Vector3f(v).mul((float) Math.sin(angle)));
            // Corners in order: near left, near right, far right, far left, forming one quad per
            // segment.
            vertex(buffer, pose, new Vector3f(side).mul(-fromHalfWidth).add(from), red, green, blue, fromAlpha);
            vertex(buffer, pose, new Vector3f(side).mul(fromHalfWidth).add(from), red, green, blue, fromAlpha);
            vertex(buffer, pose, new Vector3f(side).mul(toHalfWidth).add(to), red, green, blue, toAlpha);
            vertex(buffer, pose, new Vector3f(side).mul(-toHalfWidth).add(to), red, green, blue, toAlpha);
        }
    }

    /**
     * Writes position and colour only, the two attributes the lightning render type expects.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f pose, Vector3f at, float red, float green, float blue, float alpha) {
        buffer.addVertex(pose, at.x, at.y, at.z).setColor(red, green, blue, alpha);
    }
}
