// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.texture;

/** One texture of the atlas (single-frame here). */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    public SpriteContents contents() {
        return contents;
    }

    /** NeoForge: the pixel of a frame, ABGR. */
    public int getPixelRGBA(int frame, int x, int y) {
        // The frame argument is ignored here, while NeoForge reads the given frame of an animated
        // sprite.
        return contents.pixels[y * contents.width() + x];
    }
}
