// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Only the colour is kept; it is what the callers set and read back. */
public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(int rgb) {
        return new Style(rgb);
    }

    /**
     * Drops bold and similar formats, which Minecraft's Style keeps.
     */
    public Style applyFormat(ChatFormatting format) {
        return format.getColor() == null ? this : new Style(format.getColor());
    }
}
