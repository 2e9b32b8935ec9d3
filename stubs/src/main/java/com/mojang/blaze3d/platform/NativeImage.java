// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** A decoded image; here kept as a Java image. */
public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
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

    @Override
    public void close() {
        image.flush();
    }
}
