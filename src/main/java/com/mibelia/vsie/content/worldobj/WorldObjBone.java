/*
 * Holds one mesh part: two ids, a name, a transform and six bound floats, min x, y, z then max x,
 * y, z. save writes them as T0–T11 and B0–B5. load throws IllegalArgumentException when an id is
 * missing, a bound is not finite or exceeds 128 in magnitude, the name is over 64 characters, or
 * the transform is rejected.
 */
package com.mibelia.vsie.content.worldobj;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record WorldObjBone(UUID id, UUID asset, String name, WorldObjTransform transform, float[] bounds) {
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putUUID("Id", id); tag.putUUID("Asset", asset); tag.putString("Name", name);
        float[] values = transform.values();
        for (int i = 0; i < 12; i++) tag.putFloat("T" + i, values[i]);
        for (int i = 0; i < 6; i++) tag.putFloat("B" + i, bounds[i]);
        return tag;
    }
    public static WorldObjBone load(CompoundTag tag) {
        if (!tag.hasUUID("Id") || !tag.hasUUID("Asset")) throw new IllegalArgumentException("Missing bone identity");
        float[] t = new float[12], b = new float[6];
        for (int i = 0; i < 12; i++) t[i] = tag.getFloat("T" + i);
        for (int i = 0; i < 6; i++) {
            b[i] = tag.getFloat("B" + i);
            if (!Float.isFinite(b[i]) || Math.abs(b[i]) > 128) throw new IllegalArgumentException("Invalid bounds");
        }
        String name = tag.getString("Name"); if (name.length() > 64) throw new IllegalArgumentException("Bone name too long");
        return new WorldObjBone(tag.getUUID("Id"), tag.getUUID("Asset"), name, WorldObjTransform.from(t), b);
    }
    /**
     * The copy shares the same bounds array.
     */
    public WorldObjBone transformed(WorldObjTransform value) { return new WorldObjBone(id, asset, name, value, bounds); }
}
