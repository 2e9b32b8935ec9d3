// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Emits one {@link TrailParticle} that samples the emitter's path. */
public class TrailEmitter extends Emitter {
    public final TrailConfig config = new TrailConfig();

    public TrailEmitter() {
        name = "trail";
    }

    @Override
    protected void emit() {
        if (age > 0) return;
        TrailParticle particle = new TrailParticle(this, config);
        addParticle(particle);
        particle.setup();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = super.serializeNBT(provider);
        config.save(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        config.load(tag);
    }
}
