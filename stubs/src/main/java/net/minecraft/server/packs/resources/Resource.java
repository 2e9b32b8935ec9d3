// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file found in a pack. */
public class Resource {
    private final String sourcePackId;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(String sourcePackId, IoSupplier<InputStream> streamSupplier) {
        this.sourcePackId = sourcePackId;
        this.streamSupplier = streamSupplier;
    }

    public String sourcePackId() {
        return sourcePackId;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
