/*
 * Draws the enemy thruster's trail, then its flame pointing away from the block's FACING. The
 * flame length follows the same 1.5 × flame rule, capped at trail length, that the block entity
 * uses.
 */
package com.mibelia.vsie.content.misc.enemy_thruster;

import com.mibelia.vsie.content.thruster.client.trailflame.ThrusterFlameLayer;
import com.mibelia.vsie.content.thruster.client.trailflame.ThrusterTrailRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

public class EnemyThrusterRenderer implements BlockEntityRenderer<EnemyThrusterBlockEntity> {
    public EnemyThrusterRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    // The trail is drawn even when no flame is rendered.
    @Override
    public void render(EnemyThrusterBlockEntity thruster, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // The trail uses 4 segments and half the nozzle width, and is bounded by the configured
        // trail length.
        ThrusterTrailRenderer.render(pose, thruster, buffers, 4, EnemyThrusterBlockEntity.NOZZLE_SIDE * 0.5f,
                1.0f, 0.12f, 0.08f, thruster.getMaxTrailLength());
        if (!thruster.shouldRenderFlame()) return;
        // The flame points opposite the block's FACING.
        Direction nozzleFacing = thruster.getBlockState().getValue(EnemyThrusterBlock.FACING).getOpposite();
        pose.pushPose();
        try {
            pose.translate(0.5, 0.5, 0.5);
            // Rotates the model +Z axis onto the nozzle direction, so the flame mesh can be built
            // along +Z.
            pose.mulPose(new Quaternionf().rotationTo(0, 0, 1, nozzleFacing.getStepX(), nozzleFacing.getStepY(),
                    nozzleFacing.getStepZ()));
            // Move to the face of the block before drawing the flame.
            pose.translate(0, 0, 0.5);
            // Animation time in ticks, smoothed by partialTick, and 0 when there is no level.
            float time = (thruster.getLevel() == null ? 0 : thruster.getLevel().getGameTime()) + partialTick;
            // The block position seeds the flame mesh, giving each thruster its own flame pattern.
            ThrusterFlameLayer.renderFlameMesh(pose, buffers,
                    Math.min((float) thruster.getMaxTrailLength(), thruster.getRaycastDistance() * 1.5f),
                    EnemyThrusterBlockEntity.NOZZLE_SIDE * 0.5f, thruster.getBlockPos().asLong(),
                    time, 4, true);
        } finally {
            // Popping in finally keeps the pose stack balanced even if flame rendering throws.
            pose.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(EnemyThrusterBlockEntity thruster) {
        // Inflated by the trail length plus 0.5 so a long trail is not culled with its block.
        return new AABB(thruster.getBlockPos()).inflate(thruster.getMaxTrailLength() + 0.5);
    }

    @Override
    public int getViewDistance() {
        // Renders up to 256 blocks away.
        return 256;
    }
}
