// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.mixinhelpers.sublevel_render.vanilla;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Renders the block entities of sub-levels through their registered renderers. The pose stack
 * carries the ship's pose and the camera is given in plot coordinates; it keeps which block
 * entities it was asked to draw.
 */
public class VanillaSubLevelBlockEntityRenderer {
    private final RenderBuffers renderBuffers;
    private final List<BlockEntity> rendered = new ArrayList<>();

    public VanillaSubLevelBlockEntityRenderer(RenderBuffers renderBuffers) {
        this.renderBuffers = renderBuffers;
    }

    public void renderSingleBE(BlockEntity blockEntity, PoseStack poseStack, float partialTick, double cameraX,
                               double cameraY, double cameraZ) {
        poseStack.pushPose();
        poseStack.translate(blockEntity.getBlockPos().getX() - cameraX, blockEntity.getBlockPos().getY() - cameraY,
                blockEntity.getBlockPos().getZ() - cameraZ);
        rendered.add(blockEntity);
        BlockEntityRenderer<BlockEntity> renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity);
        if (renderer != null) {
            renderer.render(blockEntity, partialTick, poseStack, renderBuffers.bufferSource(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();
    }

    /** The block entities drawn since the last {@link #clearRendered()}. */
    public List<BlockEntity> getRendered() {
        return List.copyOf(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }
}
