// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** One level's saved data, each under its name in data/<name>.dat (gzipped NBT with a "data" tag). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T created = factory.constructor().get();
        cache.put(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null || cache.containsKey(name)) return (T) cached;
        Path file = folder.resolve(name + ".dat");
        T loaded = null;
        if (Files.exists(file)) {
            // Throws on a failed read and never data-fixes through the factory's type; Minecraft
            // does that fixing and only logs a failed read.
            try {
                CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                loaded = factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        if (loaded != null) cache.put(name, loaded);
        return loaded;
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), registries));
            try {
                // A failed write is thrown; Minecraft logs it and also stamps each file with a
                // DataVersion.
                Files.createDirectories(folder);
                NbtIo.writeCompressed(tag, folder.resolve(name + ".dat"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        });
    }
}
