/*
 * Decides whether a Photon effect or particle belongs to this mod. Executors registered by mark go
 * into a weakly keyed, synchronized map, so an entry disappears once its executor is no longer
 * referenced elsewhere. alwaysVisible checks that map first and then the effect's resource
 * namespace. isOwnedParticle finds a particle's emitter and passes the emitter's executor to
 * alwaysVisible.
 */
package com.mibelia.vsie.foundation.client;

import com.lowdragmc.photon.client.fx.FXEffectExecutor;
import com.lowdragmc.photon.client.fx.IEffectExecutor;
import com.lowdragmc.photon.client.gameobject.emitter.IParticleEmitter;
import com.lowdragmc.photon.client.gameobject.particle.BeamParticle;
import com.lowdragmc.photon.client.gameobject.particle.IParticle;
import com.lowdragmc.photon.client.gameobject.particle.TileParticle;
import com.lowdragmc.photon.client.gameobject.particle.TrailParticle;
import com.lowdragmc.photon.client.gameobject.particle.aratrail.AraTrailParticle;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class AeroIEEffectVisibility {
    /**
     * Used as a set: only the keys are read, and every value stored is TRUE.
     */
    private static final Map<IEffectExecutor, Boolean> OWNED_EXECUTORS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AeroIEEffectVisibility() {
    }

    /**
     * Returns its argument so a new executor can be marked inline, for example inside a
     * constructor call.
     */
    public static <T extends IEffectExecutor> T mark(T executor) {
        OWNED_EXECUTORS.put(executor, Boolean.TRUE);
        return executor;
    }

    /**
     * Returns true for marked executors and for effects from the "vsie" or
     * "aeroie_custom" namespaces; false for everything else.
     */
    public static boolean alwaysVisible(IEffectExecutor executor) {
        if (executor == null) {
            return false;
        }
        if (OWNED_EXECUTORS.containsKey(executor)) {
            return true;
        }
        // Executors that are not FX effects, and FX without a location, count as not owned instead
        // of failing on null.
        if (!(executor instanceof FXEffectExecutor effect) || effect.getFx().getFxLocation() == null) {
            return false;
        }

        var namespace = effect.getFx().getFxLocation().getNamespace();
        return "vsie".equals(namespace) || "aeroie_custom".equals(namespace);
    }

    /**
     * Resolves the emitter from Photon's particle type, since the IParticle
     * interface does not expose it.
     */
    public static boolean isOwnedParticle(IParticle particle) {
        IParticleEmitter emitter = switch (particle) {
            case TileParticle tileParticle -> tileParticle.getEmitter();
            case TrailParticle trailParticle -> trailParticle.getEmitter();
            case AraTrailParticle araTrailParticle -> araTrailParticle.emitter;
            case BeamParticle beamParticle -> beamParticle.getEmitter();
            // Any other particle type yields null and therefore counts as not owned.
            default -> null;
        };

        return emitter != null && alwaysVisible(emitter.getEffectExecutor());
    }
}
