/*
 * Holds a UUID-to-bundle byte-array map persisted as an "Assets" list of Id/Bundle compounds. get
 * always resolves through the overworld's storage, so every dimension shares one instance. put and
 * remove mark it dirty so the next save writes the change, and load drops entries that lack an Id
 * or have an empty or oversized bundle.
 */
package com.mibelia.vsie.content.worldobj;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide store of WorldObj asset bundles, kept in the overworld's data storage. */
public final class WorldObjSavedData extends SavedData {
    public record Entry(byte[] bundle) {}

    /**
     * Creates a fresh instance when nothing is stored and uses load when a saved tag exists; no
     * data-fixer type is given.
     */
    private static final SavedData.Factory<WorldObjSavedData> FACTORY =
            new SavedData.Factory<>(WorldObjSavedData::new, WorldObjSavedData::load, null);

    private final Map<UUID, Entry> entries = new HashMap<>();

    public static WorldObjSavedData get(ServerLevel level) {
        // The name is the storage key on disk; renaming it would leave previously saved assets
        // unread.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, "aeroie_world_obj");
    }

    /**
     * Returns null for an unknown id.
     */
    public Entry entry(UUID id) { return entries.get(id); }
    public void put(UUID id, Entry entry) { entries.put(id, entry); setDirty(); }
    public void remove(UUID id) { entries.remove(id); setDirty(); }

    private static WorldObjSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldObjSavedData data = new WorldObjSavedData();
        for (Tag entry : tag.getList("Assets", Tag.TAG_COMPOUND)) {
            CompoundTag compound = (CompoundTag) entry;
            if (!compound.hasUUID("Id")) continue;
            byte[] bundle = compound.getByteArray("Bundle");
            // getByteArray yields an empty array when Bundle is missing, so such entries are
            // dropped along with ones over MAX_BYTES.
            if (bundle.length == 0 || bundle.length > WorldObjAsset.MAX_BYTES) continue;
            data.entries.put(compound.getUUID("Id"), new Entry(bundle));
            // Extra keys present: mark dirty so the entry is saved again with only Id and Bundle.
            if (compound.contains("Original") || compound.contains("Width")) data.setDirty();
        }
        return data;
    }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // HashMap iteration order decides the list order, so entry order on disk is not stable
        // between saves.
        entries.forEach((id, entry) -> { CompoundTag item = new CompoundTag(); item.putUUID("Id", id); item.putByteArray("Bundle", entry.bundle); list.add(item); });
        tag.put("Assets", list);
        return tag;
    }
}
