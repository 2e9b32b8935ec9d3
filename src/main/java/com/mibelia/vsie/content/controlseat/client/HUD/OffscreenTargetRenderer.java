/*
 * Draws a 3D arrow marker at a GUI position, oriented from a view direction, with an optional
 * title and wrapped info text. The arrow's strokes go into one POSITION_COLOR quad batch, drawn at
 * once with blending on and depth testing and culling off. The text is then drawn through the GUI
 * pose stack, with the first row as the title and the later rows as the info column.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders one client-side 3D GUI marker aligned with the HUD camera-relative vector. */
public final class OffscreenTargetRenderer {
    private static final int BRIGHT = 0xFFBBFF88;
    private static final int DIM = 0xB070C654;
    private static final int INFO_COLUMN_WIDTH = 80;

    private OffscreenTargetRenderer() {}

    public static void render(GuiGraphics graphics,
            TargetIndicatorLayout.Placement placement, Vector3f viewDirection,
            List<Component> rows) {
        Minecraft mc = Minecraft.getInstance();
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        float scale = TargetIndicatorLayout.modelScale(width, height);
        // The last step turns the model 35° about its own Y axis before orientation is applied, so
        // both crossed fins have some X extent.
        Matrix4f pose = new Matrix4f(graphics.pose().last().pose())
                .translate((float) placement.x(), (float) placement.y(), 0)
                .rotate(TargetIndicatorLayout.orientation(viewDirection))
                .scale(scale)
                .rotateY((float) Math.toRadians(35.0));

        // Flushes batched GUI draws so they are drawn before the marker, which is drawn directly
        // outside the batch.
        graphics.flush();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With depth testing and culling off, no stroke is hidden by depth or by its winding after
        // the 3D rotation.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        try {
            BufferBuilder buffer = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            // The arrow points along -Y in model space. Each fin is a four-stroke outline from the
            // tip out to ±6 and back to the root at -5, and the shaft runs from the origin to the
            // tip.
            Vector3f tip = new Vector3f(0.0F, -TargetIndicatorLayout.MODEL_LENGTH, 0.0F);
            Vector3f root = new Vector3f(0.0F, -5.0F, 0.0F);
            fin(buffer, pose, tip, new Vector3f(6.0F, 0.0F, 0.0F), root,
                    new Vector3f(-6.0F, 0.0F, 0.0F), BRIGHT);
            // The dim fin crosses the bright one at a right angle.
            fin(buffer, pose, tip, new Vector3f(0.0F, 0.0F, 6.0F), root,
                    new Vector3f(0.0F, 0.0F, -6.0F), DIM);
            line(buffer, pose, new Vector3f(), tip, BRIGHT);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        } finally {
            // Sets these fixed states back even if drawing throws; the earlier states are not
            // read.
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }

        if (!rows.isEmpty()) {
            // The title sits along the view direction, past the arrow origin.
            Vector3f tagPosition = new Vector3f(viewDirection).mul(23.0F * scale).add(
                    (float) placement.x(), (float) placement.y(), 0.0F);
            graphics.pose().pushPose();
            try {
                // Only the x and y of the offset are used, and the title is centred on that point
                // by half its width and height in font units.
                graphics.pose().translate(tagPosition.x, tagPosition.y, 0.0F);
                graphics.pose().scale(scale, scale, 1.0F);
                graphics.drawString(mc.font, rows.getFirst(),
                        -mc.font.width(rows.getFirst()) / 2, -mc.font.lineHeight / 2,
                        0xFFFFFFFF, true);
            } finally {
                graphics.pose().popPose();
            }
        }

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(placement.x(), placement.y(), 0.0);
            graphics.pose().scale(scale, scale, 1.0F);
            // Info rows start at index 1 and wrap to 80 font units before scaling. Lines start 10
            // right of and 6 below the anchor, with each line lineHeight + 1 below the last.
            int rowY = 6;
            for (int i = 1; i < rows.size(); i++) {
                for (FormattedCharSequence line : mc.font.split(rows.get(i), INFO_COLUMN_WIDTH)) {
                    graphics.drawString(mc.font, line, 10, rowY, 0xFFFFFFFF, true);
                    rowY += mc.font.lineHeight + 1;
                }
            }
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void fin(BufferBuilder buffer, Matrix4f pose, Vector3f tip,
            Vector3f rightTip, Vector3f root, Vector3f leftTip, int color) {
        line(buffer, pose, tip, rightTip, color);
        line(buffer, pose, rightTip, root, color);
        line(buffer, pose, root, leftTip, color);
        line(buffer, pose, leftTip, tip, color);
    }

    private static void line(BufferBuilder buffer, Matrix4f pose, Vector3f from, Vector3f to,
            int color) {
        // A feather of 1.25 / guiScale GUI units is about 1.25 framebuffer pixels. At GUI scale 3
        // the 0.66-unit stroke is about 2 pixels wide, with a fade of about 0.42 units.
        float fade = (float) (1.25 / Minecraft.getInstance().getWindow().getGuiScale());
        HudAntialiasing.line(buffer, pose, from, to, 0.66F, fade, color);
    }
}
