// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.aratrail;

import net.minecraft.nbt.CompoundTag;

/** Settings of an {@link AraTrailEmitter}'s trail; changes apply to a running trail at once. */
public class AraTrailConfig {
    /** Seconds each point lives. */
    public float time = 1.0F;
    /** Whether new points are added. */
    public boolean emit = true;
    /** A new point is added once the trail has moved this far from the last one. */
    public float minVertexDistance = 0.1F;
    public float width = 0.2F;
    /** Share of the trail's velocity a new point keeps moving with. */
    public float inertia;
    /** Drawn points per segment; above 1 the segments are curved. */
    public int smoothness = 1;

    public void save(CompoundTag tag) {
        tag.putFloat("time", time);
        tag.putBoolean("emit", emit);
        tag.putFloat("minVertexDistance", minVertexDistance);
        tag.putFloat("width", width);
        tag.putFloat("inertia", inertia);
        tag.putInt("smoothness", smoothness);
    }

    public void load(CompoundTag tag) {
        if (tag.contains("time")) time = tag.getFloat("time");
        if (tag.contains("emit")) emit = tag.getBoolean("emit");
        if (tag.contains("minVertexDistance")) minVertexDistance = tag.getFloat("minVertexDistance");
        if (tag.contains("width")) width = tag.getFloat("width");
        inertia = tag.getFloat("inertia");
        if (tag.contains("smoothness")) smoothness = tag.getInt("smoothness");
    }
}
