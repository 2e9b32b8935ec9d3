// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        // Only keeps the image here, while Minecraft's constructor also uploads it to the GPU.
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }
}
