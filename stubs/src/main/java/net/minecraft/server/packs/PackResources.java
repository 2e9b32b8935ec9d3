// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs;

import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

/** The files of one pack; a missing file is null. */
public interface PackResources extends AutoCloseable {
    IoSupplier<InputStream> getRootResource(String... path);

    IoSupplier<InputStream> getResource(PackType type, ResourceLocation location);

    @Override
    void close();
}
