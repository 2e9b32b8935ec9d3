// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.IFXObject;


/** Drives a running effect: called for every object of the runtime each tick and each frame. */
public interface IEffectExecutor {
    void updateFXObjectTick(IFXObject object);

    void updateFXObjectFrame(IFXObject object, float partialTicks);

    /** Called once when a runtime this executor emitted has ended. */
    default void onRuntimeFinished(FXRuntime runtime) {
    }
}
