/*
 * Draws the vehicle seat's steering wheel each frame as line segments: one spoke and an
 * eight-segment rim of radius 0.3. It builds the seat's frame from FACING, then rotates by the
 * wheel angle the block entity gives for the partial tick.
 */
package com.mibelia.vsie.content.controlseat.vehicle.client;

import com.mibelia.vsie.content.controlseat.vehicle.VehicleControlSeatBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Quaternionf;

/**
 * The vehicle seat's steering wheel: a rim with one spoke, standing ahead of the seat across its
 * forward (the opposite of FACING) and turned by the seat's rendered wheel angle; a left turn
 * turns it anticlockwise as the driver sees it.
 */
public class VehicleControlSeatRenderer implements BlockEntityRenderer<VehicleControlSeatBlockEntity> {
    private static final int RIM_SEGMENTS = 8;
    private static final float RADIUS = 0.3F;

    public VehicleControlSeatRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(VehicleControlSeatBlockEntity seat, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Direction forward = seat.getBlockState().getValue(BlockStateProperties.FACING).getOpposite();
        pose.pushPose();
        // Local +z becomes the seat's forward and +y stays up; the wheel turns about the forward axis.
        pose.translate(0.5, 0.5, 0.5);
        // atan2(stepX, stepZ) is the yaw that carries local +z onto the forward step; forward
        // east, (1,0,0), gives a quarter turn.
        pose.mulPose(new Quaternionf().rotationY((float) Math.atan2(forward.getStepX(), forward.getStepZ())));
        // In the turned frame this lifts the wheel 0.3 and moves it 0.3 forward of the block
        // centre.
        pose.translate(0.0, 0.3, 0.3);
        pose.mulPose(new Quaternionf().rotationZ(-seat.getRenderedWheelRadians(partialTick)));
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();
        // The spoke runs from the hub straight up to the rim's top point.
        line(lines, last, 0.0F, 0.0F, 0.0F, RADIUS);
        // Points are x = r·sin, y = r·cos, so point 0 is the top where the spoke ends; each of the
        // eight segments spans a quarter of pi radians.
        for (int i = 0; i < RIM_SEGMENTS; i++) {
            double a = 2.0 * Math.PI * i / RIM_SEGMENTS;
            double b = 2.0 * Math.PI * (i + 1) / RIM_SEGMENTS;
            line(lines, last, (float) (RADIUS * Math.sin(a)), (float) (RADIUS * Math.cos(a)),
                    (float) (RADIUS * Math.sin(b)), (float) (RADIUS * Math.cos(b)));
        }
        pose.popPose();
    }

    private static void line(VertexConsumer lines, PoseStack.Pose pose, float x0, float y0, float x1, float y1) {
        // Both ends carry the segment's direction as their normal, which the lines render type
        // uses to orient the drawn line.
        lines.addVertex(pose, x0, y0, 0.0F).setColor(0xFF303030).setNormal(pose, x1 - x0, y1 - y0, 0.0F);
        lines.addVertex(pose, x1, y1, 0.0F).setColor(0xFF303030).setNormal(pose, x1 - x0, y1 - y0, 0.0F);
    }
}
