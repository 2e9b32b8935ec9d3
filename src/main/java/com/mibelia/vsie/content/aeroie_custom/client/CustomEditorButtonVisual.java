package com.mibelia.vsie.content.aeroie_custom.client;

/** Visual state of an editor button: texture index, press travel and label color. */
public enum CustomEditorButtonVisual {
    IDLE(0, 0, -11117727),
    HOVER(1, 1, -11117727),
    PRESSED(2, 3, -11301723),
    DISABLED(3, 0, -12433587);

    public final int textureIndex;
    public final int travel;
    public final int color;

    CustomEditorButtonVisual(int textureIndex, int travel, int color) {
        this.textureIndex = textureIndex;
        this.travel = travel;
        this.color = color;
    }

    /**
     * Pressing only counts while hovered, so a press dragged off the button shows IDLE; inactive
     * wins over both.
     */
    public static CustomEditorButtonVisual resolve(boolean active, boolean hovered, boolean pressed) {
        if (!active) return DISABLED;
        if (hovered && pressed) return PRESSED;
        return hovered ? HOVER : IDLE;
    }

    public float surfaceTop() {
        // More travel lowers the top edge: IDLE gives 1.5, PRESSED (3+3)*3/6 = 3.0.
        return (3 + this.travel) * 3.0f / 6.0f;
    }

    public float surfaceBottom(int height) {
        return height - 3 + (1 + this.travel) * 3.0f / 8.0f;
    }

    /** Centers the label between the top and bottom edges of the button surface. */
    public int labelY(int top, int height, int fontHeight) {
        return top + Math.round((surfaceTop() + surfaceBottom(height) - fontHeight) / 2.0f);
    }
}
