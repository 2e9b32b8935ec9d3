// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.lowdraglib2.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads FX definitions by location from {@code <ns>/fx/<path>.fx} (gzip NBT) under the added asset
 * folders, then from {@code assets/<ns>/fx/<path>.fx} on the class path. Loaded FX are cached.
 */
public final class FXHelper {
    private static final Logger LOG = LoggerFactory.getLogger("Photon");
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();
    private static final List<Path> ASSET_ROOTS = new ArrayList<>();

    private FXHelper() {
    }

    /** Adds a folder laid out like {@code assets} (e.g. {@code <gamedir>/ldlib2/assets}); earlier folders win. */
    public static synchronized void addAssetRoot(Path root) {
        if (!ASSET_ROOTS.contains(root)) ASSET_ROOTS.add(root);
        CACHE.clear();
    }

    /** The FX at this location, or null when there is none or it cannot be read. The same instance is returned until the cache is cleared. */
    public static synchronized FX getFX(ResourceLocation location) {
        FX cached = CACHE.get(location);
        if (cached != null) return cached;
        CompoundTag tag = read(location);
        if (tag == null) return null;
        FX fx = new FX();
        fx.deserializeNBT(Platform.getFrozenRegistry(), tag);
        fx.setFxLocation(location);
        CACHE.put(location, fx);
        return fx;
    }

    private static CompoundTag read(ResourceLocation location) {
        String relative = location.getNamespace() + "/fx/" + location.getPath() + ".fx";
        try {
            for (Path root : ASSET_ROOTS) {
                Path file = root.resolve(relative);
                if (Files.isRegularFile(file)) return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = FXHelper.class.getClassLoader();
            try (InputStream input = loader.getResourceAsStream("assets/" + relative)) {
                return input == null ? null : NbtIo.readCompressed(input, NbtAccounter.unlimitedHeap());
            }
        } catch (IOException exception) {
            LOG.warn("Cannot read FX {}", location, exception);
            return null;
        }
    }
}
