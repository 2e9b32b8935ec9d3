// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file found in a pack. */
public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
