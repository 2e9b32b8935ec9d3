// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that draws itself and takes clicks and keys. */
public abstract class AbstractWidget implements Renderable {
    /**
     * Minecraft's widgets can be moved with setX and setY; here the position is fixed.
     */
    private final int x;
    private final int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Minecraft tests only the bounds here, so an inactive widget can still count as hovered
        // there, unlike in this stub.
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isActive() {
        return visible && active;
    }

    /** Tooltips are drawn on hover in the game; nothing here reads them back. */
    public void setTooltip(Tooltip tooltip) {
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return isActive() && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isActive() || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No click sound is played here; Minecraft plays one before calling onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always false here; Minecraft calls onRelease and returns true for the left button.
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    /** Draws the text inside the box, cut to its width (the game scrolls it; here it is clipped). */
    public static void renderScrollingString(GuiGraphics graphics, Font font, Component text, int minX, int minY, int maxX, int maxY, int color) {
        String shown = font.plainSubstrByWidth(text.getString(), maxX - minX);
        int textX = minX + Math.max(0, (maxX - minX - font.width(shown)) / 2);
        graphics.drawString(font, shown, textX, (minY + maxY - font.lineHeight) / 2 + 1, color);
    }
}
