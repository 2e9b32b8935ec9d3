/*
 * Keeps imported blueprint bundles by hash in world saved data so they persist with the save.
 * get(level) always uses the overworld's storage, so all dimensions share one store. put marks the
 * store dirty so the next save writes the map as a list of hash and bundle pairs. Loading keeps
 * only the entries that still verify.
 */
package com.mibelia.vsie.integration.blueprint;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-side store of imported blueprint packages, keyed by their content hash. */
public final class BlueprintCustomSavedData extends SavedData {
    private static final SavedData.Factory<BlueprintCustomSavedData> FACTORY = new SavedData.Factory<>(
            BlueprintCustomSavedData::new, BlueprintCustomSavedData::load, null);
    private final Map<String, byte[]> packages = new HashMap<>();

    public static BlueprintCustomSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, "aeroie_blueprint_custom");
    }

    /**
     * Returns null when no bundle is stored under the hash.
     */
    public byte[] get(String hash) {
        return packages.get(hash);
    }

    public void put(String hash, byte[] bytes) {
        packages.put(hash, bytes);
        setDirty();
    }

    private static BlueprintCustomSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BlueprintCustomSavedData data = new BlueprintCustomSavedData();
        for (Tag value : tag.getList("Packages", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            String hash = entry.getString("Hash");
            byte[] bytes = entry.getByteArray("Bundle");
            // Entries with a malformed hash, an empty or oversized bundle, or bytes that no longer
            // hash to their key are dropped silently instead of failing the load.
            if (hash.matches("[a-f0-9]{64}") && bytes.length > 0 && bytes.length <= BlueprintAssetBundle.MAX_BYTES
                    && BlueprintAssetBundle.hash(bytes).equals(hash)) {
                data.packages.put(hash, bytes);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // HashMap iteration decides the list order, so the order can differ between saves.
        packages.forEach((hash, bytes) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Hash", hash);
            entry.putByteArray("Bundle", bytes);
            list.add(entry);
        });
        tag.put("Packages", list);
        return tag;
    }
}
