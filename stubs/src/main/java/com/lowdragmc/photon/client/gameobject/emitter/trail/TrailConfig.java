// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import net.minecraft.nbt.CompoundTag;

/** Settings of a {@link TrailEmitter}'s trail. */
public class TrailConfig {
    /** Ticks each sample lives. */
    public float lifetime = 20.0F;
    public float width = 0.2F;
    /** A new sample is taken once the head has moved this far from the last one. */
    public float minVertexDistance = 0.05F;
    /** Whether the samples are smoothed into a curve for drawing. */
    public boolean smooth = true;
    /** Largest gap between points of the smoothed curve. */
    public float curvePointDistance = 0.25F;
    /** Ticks before the trail starts taking samples. */
    public int delay;

    public void save(CompoundTag tag) {
        tag.putFloat("lifetime", lifetime);
        tag.putFloat("width", width);
        tag.putFloat("minVertexDistance", minVertexDistance);
        tag.putBoolean("smooth", smooth);
        tag.putFloat("curvePointDistance", curvePointDistance);
        tag.putInt("delay", delay);
    }

    public void load(CompoundTag tag) {
        if (tag.contains("lifetime")) lifetime = tag.getFloat("lifetime");
        if (tag.contains("width")) width = tag.getFloat("width");
        if (tag.contains("minVertexDistance")) minVertexDistance = tag.getFloat("minVertexDistance");
        if (tag.contains("smooth")) smooth = tag.getBoolean("smooth");
        if (tag.contains("curvePointDistance")) curvePointDistance = tag.getFloat("curvePointDistance");
        delay = tag.getInt("delay");
    }
}
