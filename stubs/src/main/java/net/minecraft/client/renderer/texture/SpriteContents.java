// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.texture;

/** A texture's pixels, ABGR (red in the low byte), row by row. */
public class SpriteContents {
    private final int width;
    private final int height;
    final int[] pixels;

    public SpriteContents(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
