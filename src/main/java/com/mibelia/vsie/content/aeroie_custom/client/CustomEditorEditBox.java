/*
 * Draws the theme's field skin, then renders the vanilla box with its border switched off for the
 * call, shifting and clipping the text to sit inside the skin. skinInset is true only while
 * renderWidget runs, so getInnerWidth shrinks only then.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Edit box drawn on the editor theme's field skin instead of the vanilla border. */
public final class CustomEditorEditBox extends EditBox {
    private boolean skinInset;

    public CustomEditorEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        CustomEditorTheme.field(graphics, getX(), getY(), getWidth(), getHeight(), isFocused());
        boolean wasBordered = isBordered();
        // The 4-pixel inset matches the translate below, so the clip keeps text inside both padded
        // sides.
        int inset = wasBordered ? 4 : 0;
        skinInset = wasBordered;
        setBordered(false);
        graphics.pose().pushPose();
        graphics.enableScissor(getX() + inset, getY(), getX() + getWidth() - inset, getY() + getHeight());
        try {
            // Centers an 8-pixel text line vertically; for height 20 the shift is (20 - 8) / 2 =
            // 6.
            if (wasBordered) graphics.pose().translate(4.0f, (getHeight() - 8) / 2.0f, 0.0f);
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.disableScissor();
            graphics.pose().popPose();
            setBordered(wasBordered);
            skinInset = false;
        }
    }

    @Override
    public int getInnerWidth() {
        return super.getInnerWidth() - (skinInset ? 8 : 0);
    }
}
