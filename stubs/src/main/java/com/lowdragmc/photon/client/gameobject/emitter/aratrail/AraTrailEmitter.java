// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter.aratrail;

import com.lowdragmc.photon.client.gameobject.emitter.Emitter;
import com.lowdragmc.photon.client.gameobject.particle.aratrail.AraTrailParticle;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Emits one {@link AraTrailParticle}, which shares this emitter's config. */
public class AraTrailEmitter extends Emitter {
    public final AraTrailConfig config = new AraTrailConfig();

    public AraTrailEmitter() {
        name = "ara_trail";
    }

    @Override
    protected void emit() {
        if (age > 0) return;
        AraTrailParticle particle = new AraTrailParticle(this, config);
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
