/*
 * Draws an opaque yellow line box around a one-block cube at the pose's origin, so its world
 * position comes entirely from the transform the caller has already applied. It draws only when
 * the selector screen is open or either hand holds the custom device placer. Otherwise it returns
 * without drawing.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.registries.vsieItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;

final class CustomDeviceHighlight {
    private static final AABB ANCHOR = new AABB(0, 0, 0, 1, 1, 1);

    private CustomDeviceHighlight() {}

    static void render(PoseStack pose, MultiBufferSource buffers) {
        Minecraft client = Minecraft.getInstance();
        // Without a player there is no hand to check, so nothing is drawn.
        if (client.player == null) return;
        boolean open = client.screen instanceof CustomDeviceSelectorScreen;
        if (!open
                && !client.player.getMainHandItem().is(vsieItems.CUSTOM_DEVICE_PLACER.get())
                && !client.player.getOffhandItem().is(vsieItems.CUSTOM_DEVICE_PLACER.get())) {
            return;
        }
        // The colour arguments are red, green, blue and alpha, so 1, 1, 0, 1 gives opaque yellow.
        LevelRenderer.renderLineBox(
                pose, buffers.getBuffer(RenderType.lines()), ANCHOR,
                1f, 1f, 0f, 1f);
    }
}
