// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.server.packs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack in a zip file; each file is read when asked for, so no handle stays open. */
public class FilePackResources implements PackResources {
    private final Path file;

    FilePackResources(Path file) {
        this.file = file;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        return entry(String.join("/", path));
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        return entry(type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath());
    }

    /**
     * Reads the whole entry into memory when it is looked up, and throws UncheckedIOException when
     * the zip can't be read, unlike Minecraft, which keeps the zip open until close() and gives
     * null then.
     */
    private IoSupplier<InputStream> entry(String name) {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) return null;
            byte[] bytes = zip.getInputStream(entry).readAllBytes();
            return () -> new ByteArrayInputStream(bytes);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void close() {
    }

    public static class FileResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path file;

        public FileResourcesSupplier(Path file) {
            this.file = file;
        }

        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new FilePackResources(file);
        }
    }
}
