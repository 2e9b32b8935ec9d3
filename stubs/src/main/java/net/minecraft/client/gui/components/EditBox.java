// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value.substring(0, length));
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public int getInnerWidth() {
        return bordered ? width - 8 : width;
    }

    public void insertText(String text) {
        // Text always goes at the end, as this field has no cursor or selection, unlike
        // Minecraft's.
        if (editable) setValue(value + text);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isActive() || !isFocused() || !editable || Character.isISOControl(character)) return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace at the end is handled; Minecraft's field also handles Delete, arrows,
        // Home, End and clipboard keys.
        if (!isActive() || !isFocused() || !editable || keyCode != KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value;
        int inset = bordered ? 4 : 0;
        graphics.drawString(font, font.plainSubstrByWidth(shown, getInnerWidth()), getX() + inset, getY() + (bordered ? (height - 8) / 2 : 0), textColor);
    }
}
