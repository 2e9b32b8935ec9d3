/*
 * Draws the heavy laser turret block entity from its model with two extra render layers and turns
 * the model to match the block's facing; the off-screen and visibility checks pass straight to the
 * superclass.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavylaserturret;

import com.mibelia.vsie.content.turret.client.TurretLaserLayer;
import com.mibelia.vsie.foundation.AlwaysRenderGeoBlockRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class HeavyLaserTurretGeoRenderer extends AlwaysRenderGeoBlockRenderer<HeavyLaserTurretBlockEntity> {

    public HeavyLaserTurretGeoRenderer(BlockEntityRendererProvider.Context context) {
        super(new HeavyLaserTurretModel());
        // Layers are added once, at construction, so each render by this renderer includes both,
        // with the fire point layer registered before the laser layer.
        addRenderLayer(new HeavyLaserTurretFirePointLayer(this));
        addRenderLayer(new TurretLaserLayer<>(this));
    }

    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Same placement as the other heavy turret: DOWN leaves the model unturned, and UP lifts
        // it one block and flips it about Z. Each side lifts it half a block, shifts it half a
        // block toward that side and turns it 90 degrees about X or Z.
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
    public boolean shouldRenderOffScreen(HeavyLaserTurretBlockEntity be) {
        return super.shouldRenderOffScreen(be);
    }

    @Override
    public boolean shouldRender(HeavyLaserTurretBlockEntity be, Vec3 cameraPos) {
        return super.shouldRender(be, cameraPos);
    }
}
