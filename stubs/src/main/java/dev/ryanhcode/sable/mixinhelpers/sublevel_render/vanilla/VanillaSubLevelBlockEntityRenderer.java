// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.mixinhelpers.sublevel_render.vanilla;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Renders the block entities of sub-levels through their registered renderers. */
public class VanillaSubLevelBlockEntityRenderer {
    private final RenderBuffers renderBuffers;

    public VanillaSubLevelBlockEntityRenderer(RenderBuffers renderBuffers) {
        this.renderBuffers = renderBuffers;
    }

    /**
     * Draws it through the block-entity dispatcher, as seen from the camera in plot coordinates
     * (the dispatcher's distance check included); the pose stack carries the ship's orientation and
     * scale about that camera.
     */
    public void renderSingleBE(BlockEntity blockEntity, PoseStack poseStack, float partialTick, double cameraX,
                               double cameraY, double cameraZ) {
        BlockEntityRenderDispatcher dispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        Camera world = dispatcher.camera;
        dispatcher.camera = new Camera();
        dispatcher.camera.setPosition(new Vec3(cameraX, cameraY, cameraZ));
        try {
            dispatcher.render(blockEntity, partialTick, poseStack, renderBuffers.bufferSource());
        } finally {
            dispatcher.camera = world;
        }
    }
}
