// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** A fixed-width font: every character is 6 pixels wide and a line is 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Minecraft measures each glyph of the font, so real widths differ from this fixed 6 per
        // character.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    /** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                lines.add(new FormattedCharSequence(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(new FormattedCharSequence(rest));
        }
        return lines;
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        // Shadow, buffers, mode, background and light are ignored here; Minecraft draws the text
        // into the buffers.
        return draw(text, x, y, color, pose);
    }

    int draw(String text, float x, float y, int color, Matrix4f pose) {
        synchronized (drawn) {
            drawn.add(new Drawn(text, x, y, color, new Matrix4f(pose)));
        }
        return (int) x + width(text);
    }

    /** Everything drawn since the last call, then forgets it. */
    public List<Drawn> drainDrawn() {
        synchronized (drawn) {
            List<Drawn> copy = List.copyOf(drawn);
            drawn.clear();
            return copy;
        }
    }

    /** One piece of text as it was drawn: the pose maps its x, y to the screen or the world. */
    public record Drawn(String text, float x, float y, int color, Matrix4f pose) {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
