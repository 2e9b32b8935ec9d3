/*
 * Draws the custom editor's skinned GUI: panels, strips, buttons and text fields are each
 * stretched from a fixed-size texture by one nine-slice routine, texturedSurface, which tints the
 * slices through GuiGraphics.setColor. The public helpers only choose the texture, slice sizes and
 * colours. A button's look comes from CustomEditorButtonVisual, resolved from active, hover and
 * left-button state, and the same visual then places the label. beginLayer pushes a pose that
 * endLayer pops, so the two calls must come in pairs.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public final class CustomEditorTheme {
    private static final ResourceLocation FRAME = texture("frame");
    private static final ResourceLocation FIELD = texture("field");
    /**
     * Indexed by CustomEditorButtonVisual.textureIndex, so the order here must match those
     * indices.
     */
    private static final ResourceLocation[] BUTTONS = {
            texture("button_idle"),
            texture("button_hover"),
            texture("button_pressed"),
            texture("button_disabled")
    };

    private CustomEditorTheme() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "textures/gui/custom_editor/metalworks/" + name + ".png");
    }

    public static void beginLayer(GuiGraphics graphics, int z) {
        graphics.flush();
        RenderSystem.depthMask(true);
        // Clearing depth and turning off the depth test lets everything drawn in this layer show
        // over earlier draws whatever their depth; the flush above draws pending batches before
        // that happens.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.disableDepthTest();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0f, 0.0f, z);
    }

    public static void endLayer(GuiGraphics graphics) {
        graphics.flush();
        graphics.pose().popPose();
        RenderSystem.disableDepthTest();
    }

    /**
     * Lays an opaque fill in the frame colour under the tinted frame.
     */
    public static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF3A3D42);
        nineSlice(graphics, FRAME, x, y, width, height, 64, 0xFF3A3D42);
    }

    public static void strip(GuiGraphics graphics, int left, int top, int right, int bottom) {
        nineSlice(graphics, FRAME, left, top, right - left, bottom - top, 64, 0xFF2E3238);
    }

    public static CustomEditorButtonVisual button(GuiGraphics graphics, int x, int y, int width, int height, boolean ignoredEmphasis) {
        Minecraft client = Minecraft.getInstance();
        // Converts the raw window cursor into GUI coordinates because no mouse position is passed
        // in: xpos 800 in a 1600-pixel-wide window with a 400-wide GUI gives 800 * 400 / 1600 =
        // 200.
        double mouseX = client.mouseHandler.xpos() * graphics.guiWidth() / client.getWindow().getScreenWidth();
        double mouseY = client.mouseHandler.ypos() * graphics.guiHeight() / client.getWindow().getScreenHeight();
        // Bounds are half-open, so the pixel just past the right or bottom edge counts as outside.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        CustomEditorButtonVisual visual = CustomEditorButtonVisual.resolve(
                true,
                hovered,
                pointerDown());
        button(graphics, x, y, width, height, visual);
        return visual;
    }

    /**
     * Reads the global left-button state, so it is true while the button is held anywhere in the
     * window.
     */
    private static boolean pointerDown() {
        return GLFW.glfwGetMouseButton(Minecraft.getInstance().getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    private static void button(GuiGraphics graphics,
                               int x,
                               int y,
                               int width,
                               int height,
                               CustomEditorButtonVisual visual) {
        // Button textures are 64 by 32 with 4-pixel side columns, a 6-pixel top and an 8-pixel
        // bottom, drawn into 2-pixel sides and 3-pixel top and bottom rows; one colour tints both
        // centre and edges.
        texturedSurface(graphics, BUTTONS[visual.textureIndex], x, y, width, height,
                64, 32, 6, 8, 2, 3, 3, visual.color, visual.color, 0xFF384763);
    }

    public static void buttonWithLabel(GuiGraphics graphics, Font font, Component label, int x, int y, int width, int height, boolean emphasis) {
        CustomEditorButtonVisual visual = button(graphics, x, y, width, height, emphasis);
        buttonLabel(graphics, font, label, x, y, width, height, visual, 0xFFE4FAF7);
    }

    public static void enabledButton(GuiGraphics graphics, Font font, Component label,
                                     int x, int y, int width, int height, boolean enabled) {
        if (enabled) {
            buttonWithLabel(graphics, font, label, x, y, width, height, false);
        } else {
            CustomEditorButtonVisual visual = CustomEditorButtonVisual.DISABLED;
            button(graphics, x, y, width, height, visual);
            buttonLabel(graphics, font, label, x, y, width, height, visual, 0xFF789B9D);
        }
    }

    private static void buttonLabel(GuiGraphics graphics,
                                    Font font,
                                    Component label,
                                    int x,
                                    int y,
                                    int width,
                                    int height,
                                    CustomEditorButtonVisual visual,
                                    int color) {
        Objects.requireNonNull(font);
        // The label row comes from the visual, so it can differ between button states; the text
        // stays 4 pixels inside each side and scrolls when it is wider.
        int labelY = visual.labelY(y, height, font.lineHeight);
        AbstractWidget.renderScrollingString(graphics, font, label,
                x + 4, labelY - 1,
                x + width - 4, labelY + font.lineHeight - 1,
                color);
    }

    /**
     * Field textures are 96 by 32 with 4-pixel borders; focus changes only the edge tint, and the
     * centre stays dark.
     */
    public static void field(GuiGraphics graphics, int x, int y, int width, int height, boolean focused) {
        texturedSurface(graphics, FIELD, x, y, width, height, 96, 32, 4, 4,
                0xFF272A2F, focused ? 0xFF87CEFA : 0xFF565B61, 0xFFC0D5ED);
    }

    public static void renderFieldText(GuiGraphics graphics, EditBox field, int mouseX, int mouseY, float tick) {
        graphics.pose().pushPose();
        try {
            // A borderless EditBox draws its text at its top, so it is lowered by half the spare
            // height: a 20-pixel box with 9-pixel lines moves 5.5 pixels. The popPose in finally
            // keeps the pose stack balanced if rendering throws.
            if (!field.isBordered()) {
                graphics.pose().translate(0.0f, (field.getHeight() - Minecraft.getInstance().font.lineHeight) / 2.0f, 0.0f);
            }
            field.render(graphics, mouseX, mouseY, tick);
        } finally {
            graphics.pose().popPose();
        }
    }

    private static void nineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int textureHeight, int color) {
        texturedSurface(graphics, texture, x, y, width, height, 64, textureHeight, 4, 4, color, color, 0xFF384763);
    }

    private static void texturedSurface(GuiGraphics graphics,
                                        ResourceLocation texture,
                                        int x,
                                        int y,
                                        int width,
                                        int height,
                                        int textureWidth,
                                        int textureHeight,
                                        int sourceTop,
                                        int sourceBottom,
                                        int centerColor,
                                        int edgeColor,
                                        int sourceColor) {
        // Side slices are drawn 4 pixels wide, and top and bottom rows at their source heights.
        texturedSurface(graphics, texture, x, y, width, height, textureWidth, textureHeight,
                sourceTop, sourceBottom, 4, sourceTop, sourceBottom,
                centerColor, edgeColor, sourceColor);
    }

    private static void texturedSurface(GuiGraphics graphics,
                                        ResourceLocation texture,
                                        int x,
                                        int y,
                                        int width,
                                        int height,
                                        int textureWidth,
                                        int textureHeight,
                                        int sourceTop,
                                        int sourceBottom,
                                        int destinationSide,
                                        int destinationTop,
                                        int destinationBottom,
                                        int centerColor,
                                        int edgeColor,
                                        int sourceColor) {
        // Zero or negative sizes draw nothing and leave the colour unchanged.
        if (width <= 0 || height <= 0) return;
        // Earlier batched draws, such as a panel's fill, are drawn now so they come before these
        // tinted blits.
        graphics.flush();
        // Borders are clamped to half the surface. A 40 by 20 button gives border 2, top min(3,
        // 10) = 3 and bottom min(3, 17) = 3, so dy is y, y+3, y+17, y+20. At height 4, top and
        // bottom both become 2 and the middle row has zero height.
        int border = Math.min(destinationSide, Math.min(width / 2, height / 2));
        int top = Math.min(destinationTop, height / 2);
        int bottom = Math.min(destinationBottom, height - top);
        int[] dx = {x, x + border, x + width - border, x + width};
        int[] dy = {y, y + top, y + height - bottom, y + height};
        // Source side columns are always 4 pixels wide whatever destinationSide is; a button gives
        // u 0, 4, 60, 64 and v 0, 6, 24, 32.
        int[] u = {0, 4, textureWidth - 4, textureWidth};
        int[] v = {0, sourceTop, textureHeight - sourceBottom, textureHeight};
        // setColor runs only when the tint changes; starting at 0 makes the first cell always set
        // it, as every tint used here is non-zero.
        int lastTint = 0;
        try {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    // Only the middle cell takes the centre colour. Each channel is divided by the
                    // source channel, so panel red 0x3A over source red 0x38 gives 58 / 56, about
                    // 1.04.
                    int tint = row == 1 && col == 1 ? centerColor : edgeColor;
                    if (tint != lastTint) {
                        // Scale relative to the texture's base colour so the drawn slice lands on the tint
                        graphics.setColor(
                                ((tint >> 16) & 255) / (float) ((sourceColor >> 16) & 255),
                                ((tint >> 8) & 255) / (float) ((sourceColor >> 8) & 255),
                                (tint & 255) / (float) (sourceColor & 255),
                                1.0f);
                        lastTint = tint;
                    }
                    // Cells collapsed by the clamping are skipped only after the tint is set, so
                    // lastTint stays in step.
                    if (dx[col + 1] <= dx[col] || dy[row + 1] <= dy[row]) continue;
                    graphics.blit(texture, dx[col], dy[row], dx[col + 1] - dx[col], dy[row + 1] - dy[row],
                            u[col], v[row], u[col + 1] - u[col], v[row + 1] - v[row],
                            textureWidth, textureHeight);
                }
            }
        } finally {
            // Resets to white even if a blit throws, so later draws are not left tinted.
            graphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Only build is overridden, so bounds and the other Builder settings carry over to the
     * SkinnedButton.
     */
    public static Button.Builder buttonBuilder(Component label, Button.OnPress action) {
        return new Button.Builder(label, action) {
            @Override
            public Button build() {
                return new SkinnedButton(this);
            }
        };
    }

    private static final class SkinnedButton extends Button {
        private SkinnedButton(Builder builder) {
            super(builder);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            // Unlike the static helper, hover and active come from the widget itself, and the
            // label colour follows active.
            CustomEditorButtonVisual visual = CustomEditorButtonVisual.resolve(
                    this.active,
                    this.isHovered(),
                    CustomEditorTheme.pointerDown());
            button(graphics, getX(), getY(), getWidth(), getHeight(), visual);
            buttonLabel(graphics, Minecraft.getInstance().font, this.getMessage(),
                    getX(), getY(), getWidth(), getHeight(),
                    visual, this.active ? 0xFFE4FAF7 : 0xFF789B9D);
        }
    }
}
