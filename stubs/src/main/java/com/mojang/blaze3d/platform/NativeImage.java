// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A decoded image; here kept as a Java image (ARGB) and written back as PNG. Its pixels go in and out as the game's ABGR ints. */
public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public NativeImage(int width, int height, boolean clear) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    /** Decodes an image; bytes that are none throw IOException. */
    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image;
        try {
            image = ImageIO.read(input);
        } catch (IOException exception) {
            image = null;
        }
        if (image == null) throw new IOException("Bad PNG image");
        return new NativeImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getPixelRGBA(int x, int y) {
        return swapRedAndBlue(image.getRGB(x, y));
    }

    public void setPixelRGBA(int x, int y, int color) {
        image.setRGB(x, y, swapRedAndBlue(color));
    }

    private static int swapRedAndBlue(int color) {
        return color & 0xFF00FF00 | color >> 16 & 0xFF | (color & 0xFF) << 16;
    }

    public byte[] asByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        image.flush();
    }
}
