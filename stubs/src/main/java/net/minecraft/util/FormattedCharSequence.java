// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.util;

/** A line of text ready for drawing; kept as its plain characters. */
public record FormattedCharSequence(String text) {
}
