/*
 * Renders WorldObj block entities by handing the drawing to WorldObjClient. While the local player
 * holds the world-obj tool in either hand, it also outlines the block's own cell. Culling is
 * driven by the entity's render bounds joined with its block cell, and those bounds are moved into
 * centered coordinates when the block sits on a Sable ship. shouldRender always returns true, so
 * visibility rests on the bounding box, the 8192 view distance and shouldRenderOffScreen.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.worldobj.WorldObjBlockEntity;
import com.mibelia.vsie.content.worldobj.WorldObjRenderCoordinates;
import com.mibelia.vsie.registries.vsieItems;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WorldObjRenderer implements BlockEntityRenderer<WorldObjBlockEntity> {
    public WorldObjRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(WorldObjBlockEntity block, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        WorldObjClient.render(block, pose, buffers, light);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && (player.getMainHandItem().is(vsieItems.WORLD_OBJ_TOOL.get())
                || player.getOffhandItem().is(vsieItems.WORLD_OBJ_TOOL.get()))) {
            // Opaque yellow (RGBA 1, 1, 0, 1) outline of the unit cube in the block's local pose
            // space.
            LevelRenderer.renderLineBox(pose,
                    buffers.getBuffer(RenderType.lines()),
                    new AABB(0, 0, 0, 1, 1, 1),
                    1f, 1f, 0f, 1f);
        }
    }

    @Override public int getViewDistance() { return 8192; }

    @Override public AABB getRenderBoundingBox(WorldObjBlockEntity block) {
        // minmax forms the union, so the box always includes at least the block's own cell.
        AABB bounds = block.renderBounds().minmax(new AABB(block.getBlockPos()));
        if (!onShip(block)) return bounds;
        BlockPos pos = block.getBlockPos();
        // The bounds are re-expressed relative to the block center, taken as the block position
        // plus 0.5 on each axis.
        double[] local = WorldObjRenderCoordinates.centeredBounds(new double[]{bounds.minX, bounds.minY, bounds.minZ,
                bounds.maxX, bounds.maxY, bounds.maxZ}, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        return new AABB(local[0], local[1], local[2], local[3], local[4], local[5]);
    }

    @Override public boolean shouldRender(WorldObjBlockEntity block, Vec3 camera) {
        return true;
    }

    @Override public boolean shouldRenderOffScreen(WorldObjBlockEntity block) {
        return WorldObjRenderCoordinates.globalRenderer(onShip(block));
    }

    private static boolean onShip(WorldObjBlockEntity block) {
        // A block with no level is treated as not on a ship.
        return block.getLevel() != null && Sable.HELPER.getContaining(block.getLevel(), block.getBlockPos()) != null;
    }
}
