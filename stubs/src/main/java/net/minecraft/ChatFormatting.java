// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft;

/**
 * Only four of the game's sixteen colours are here, and the style codes are absent.
 */
public enum ChatFormatting {
    GRAY(0xAAAAAA),
    AQUA(0x55FFFF),
    GOLD(0xFFAA00),
    YELLOW(0xFFFF55);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
