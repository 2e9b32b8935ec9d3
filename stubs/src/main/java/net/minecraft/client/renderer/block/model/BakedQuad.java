// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A face of a model: its texture and its tint index (-1 for none). */
public class BakedQuad {
    private final TextureAtlasSprite sprite;
    private final int tintIndex;

    /**
     * Carries no vertex data or face direction, unlike Minecraft's.
     */
    public BakedQuad(TextureAtlasSprite sprite, int tintIndex) {
        this.sprite = sprite;
        this.tintIndex = tintIndex;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
