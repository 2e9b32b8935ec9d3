/*
 * Draws the heavy electromagnet turret block entity from its model and turns the model to match
 * the block's facing before drawing; the off-screen and visibility checks return the superclass
 * result unchanged.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret;

import com.mibelia.vsie.foundation.AlwaysRenderGeoBlockRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class HeavyElectroMagnetTurretGeoRenderer extends AlwaysRenderGeoBlockRenderer<HeavyElectroMagnetTurretBlockEntity> {

    public HeavyElectroMagnetTurretGeoRenderer(BlockEntityRendererProvider.Context context) {
        super(new HeavyElectroMagnetTurretModel());
    }

    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // DOWN leaves the model unturned, and UP lifts it one block and flips it 180 degrees about
        // Z. Each side lifts it half a block, shifts it half a block toward that side and turns it
        // a quarter turn about X or Z; SOUTH, for example, moves by (0, 0.5, 0.5) and then turns
        // 270 degrees about X.
        switch (facing) {
            case SOUTH -> {
                poseStack.translate(0, 0.5, 0.5);
                poseStack.mulPose(Axis.XP.rotationDegrees(270));
            }
            case WEST -> {
                poseStack.translate(-0.5, 0.5, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
            }
            case NORTH -> {
                poseStack.translate(0, 0.5, -0.5);
                poseStack.mulPose(Axis.XP.rotationDegrees(90));
            }
            case EAST -> {
                poseStack.translate(0.5, 0.5, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(90));
            }
            case DOWN -> {
            }
            case UP -> {
                poseStack.translate(0, 1, 0);
                poseStack.mulPose(Axis.ZP.rotationDegrees(180));
            }
        }

    }

    @Override
    public boolean shouldRenderOffScreen(HeavyElectroMagnetTurretBlockEntity be) {
        return super.shouldRenderOffScreen(be);
    }

    @Override
    public boolean shouldRender(HeavyElectroMagnetTurretBlockEntity be, Vec3 cameraPos) {
        return super.shouldRender(be, cameraPos);
    }
}
