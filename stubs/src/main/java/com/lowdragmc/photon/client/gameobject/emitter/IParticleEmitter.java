// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject.emitter;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;

import java.util.List;

/** An effect object that owns particles. */
public interface IParticleEmitter extends IFXObject {
    /** Game ticks since the emitter's previous update (1 in a tick, the elapsed part of a tick in a frame). */
    float getDeltaTime();

    List<IParticle> getParticles();
}
