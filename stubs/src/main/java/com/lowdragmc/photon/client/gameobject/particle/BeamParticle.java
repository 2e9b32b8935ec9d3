// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.particle;

import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;

/** A straight strip between two world points; nothing here makes one, vsie only asks a beam for its emitter. */
public abstract class BeamParticle implements IParticle {
    public abstract IParticleEmitter getEmitter();
}
