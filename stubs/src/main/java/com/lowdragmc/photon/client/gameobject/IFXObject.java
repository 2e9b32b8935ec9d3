// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject;

import com.lowdragmc.photon.client.fx.IEffectExecutor;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An object of an effect (the root or an emitter), placed by its transform. */
public interface IFXObject {
    Transform transform();

    IEffectExecutor getEffectExecutor();

    void setEffectExecutor(IEffectExecutor executor);

    /** Sets the local position (for the root: the world position). */
    void updatePos(Vector3f position);

    void updateRotation(Quaternionf rotation);

    void updateScale(Vector3f scale);

    /** One game tick. */
    void updateTick();

    /** One rendered frame. */
    void updateFrame(float partialTicks);

    boolean isAlive();

    /** Stops the object; forced removal kills it and its particles at once, otherwise they live out. */
    void remove(boolean force);

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag);
}
