/*
 * Draws thruster block entities from a geo model with a flame layer stacked on top, and turns that
 * model to match the block's facing. The constructor attaches the model and layer once.
 * rotateBlock then applies one transform per facing, translating the pose before rotating it so
 * each turn pivots about the shifted origin.
 */
package com.mibelia.vsie.content.thruster.client;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.content.thruster.client.trailflame.ThrusterFlameLayer;
import com.mibelia.vsie.foundation.AlwaysRenderGeoBlockRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public class AbstractThrusterGeoRenderer extends AlwaysRenderGeoBlockRenderer<AbstractThrusterBlockEntity> {

    public AbstractThrusterGeoRenderer(BlockEntityRendererProvider.Context context) {
        super(new AbstractThrusterModel());
        // The flame layer is handed this renderer and is drawn in addition to the base model.
        this.addRenderLayer(new ThrusterFlameLayer(this));
    }

    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Five facings get a quarter or half turn. DOWN falls through to default and leaves the
        // pose unchanged, so the model's own pose is the one used for DOWN.
        switch (facing) {
            case SOUTH -> {
                poseStack.translate(0, 0.5,0.5);
                poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
            }
            case WEST -> {
                poseStack.translate(-0.5, 0.5,0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
            }
            case NORTH -> {
                poseStack.translate(0, 0.5,-0.5);
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
            }
            case EAST -> {
                poseStack.translate( 0.5, 0.5,0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
            }
            case UP -> {
                // UP shifts a full block instead of half, because the 180-degree turn about Z
                // flips the content below the pivot.
                poseStack.translate(0.0F, 1.0F, 0.0F);
                poseStack.mulPose(Axis.ZP.rotationDegrees(180f));
            }
            default -> {

            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(AbstractThrusterBlockEntity be) {
        return super.shouldRenderOffScreen(be);
    }

}
