/*
 * Gives a pasted world OBJ block fresh asset ids. It gathers the bytes for the main asset and each
 * bone's asset, then allocates new ids through BlueprintAssetIdentities. It stores the bytes under
 * those ids and rewrites the tag to match.
 */
package com.mibelia.vsie.integration.blueprint;

import com.mibelia.vsie.content.worldobj.WorldObjBone;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Remaps the main OBJ and every bone asset into a fresh save-local identity set. */
public final class WorldObjBlueprintAssets {
    private WorldObjBlueprintAssets() {}

    public static void restore(
            CompoundTag tag,
            Function<UUID, byte[]> source,
            BiConsumer<UUID, byte[]> store) throws IOException {
        // Keyed by old id, so a bone that shares the main asset's id is fetched and stored once.
        Map<UUID, byte[]> sources = new LinkedHashMap<>();
        UUID old = tag.getUUID("Asset");
        sources.put(old, source.apply(old));
        ListTag bones = tag.getList("Bones", Tag.TAG_COMPOUND);
        // More than 32 bones is rejected before any bone bytes are fetched.
        if (bones.size() > 32) throw new IOException("World OBJ bone limit");
        for (Tag value : bones) {
            CompoundTag bone = (CompoundTag) value;
            UUID id = bone.getUUID("Asset");
            sources.put(id, source.apply(id));
            // Each bone tag goes through WorldObjBone.load before anything is stored, so a bone it
            // rejects by throwing aborts the restore with nothing written.
            WorldObjBone.load(bone);
        }
        var mapping = BlueprintAssetIdentities.allocate(sources);
        sources.forEach((id, bytes) -> store.accept(mapping.get(id), bytes));
        tag.putUUID("Asset", mapping.get(old));
        for (Tag value : bones) {
            CompoundTag bone = (CompoundTag) value;
            bone.putUUID("Asset", mapping.get(bone.getUUID("Asset")));
            // Each bone also gets a fresh random Id, so a pasted copy never shares bone ids with
            // its source.
            bone.putUUID("Id", UUID.randomUUID());
        }
    }
}
