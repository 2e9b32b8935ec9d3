package com.mibelia.vsie.content.controlseat.client.HUD;

public final class CouplingHudLayout {
    public static final int MIN_BUTTON_WIDTH = 44;
    public static final int BADGE_SIZE = 10;
    public static final int LABEL_INSET = 12;

    private CouplingHudLayout() {}

    /** Rounding up guarantees that integer label centering cannot overflow by a half pixel. */
    public static int buttonWidth(int scaledTextWidth) {
        int padded = Math.max(MIN_BUTTON_WIDTH, scaledTextWidth + 16);
        // Rounds up to even, so width / 2 is exact: 45 becomes 46, 44 stays 44.
        return (padded + 1) & ~1;
    }

    /** Center the label within the area to the right of the badge inset. */
    public static int labelLeft(int center, int width, int scaledTextWidth) {
        // Example: center 100, width 60, text 20 gives 70 + 12 + 14 = 96.
        return center - width / 2 + LABEL_INSET + (width - LABEL_INSET - scaledTextWidth) / 2;
    }

    public static int badgeX(int center, int width) {
        return center - width / 2 + 5;
    }

    public static int throttleBadgeX(int textRight, int textWidth) {
        // The badge sits 9 pixels left of where the text starts.
        return textRight - textWidth - 4 - 5;
    }
}
