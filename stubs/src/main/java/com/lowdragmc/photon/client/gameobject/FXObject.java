// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject;

import com.lowdragmc.photon.client.fx.IEffectExecutor;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Base of the effect objects. On its own it is an empty object, used as the root of a runtime. */
public class FXObject implements IFXObject {
    protected final Transform transform = new Transform();
    protected String name;
    protected IEffectExecutor effectExecutor;
    protected boolean alive = true;

    public FXObject(String name) {
        this.name = name;
    }

    @Override
    public Transform transform() {
        return transform;
    }

    @Override
    public IEffectExecutor getEffectExecutor() {
        return effectExecutor;
    }

    @Override
    public void setEffectExecutor(IEffectExecutor executor) {
        this.effectExecutor = executor;
    }

    @Override
    public void updatePos(Vector3f position) {
        transform.position().set(position);
    }

    @Override
    public void updateRotation(Quaternionf rotation) {
        transform.rotation().set(rotation);
    }

    @Override
    public void updateScale(Vector3f scale) {
        transform.scale().set(scale);
    }

    @Override
    public void updateTick() {
    }

    @Override
    public void updateFrame(float partialTicks) {
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void remove(boolean force) {
        alive = false;
    }

    /**
     * Only the name and the local position are written here, so rotation and scale are lost when
     * an object is copied, unlike Photon, whose effect objects keep their whole transform.
     */
    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        CompoundTag position = new CompoundTag();
        position.putFloat("x", transform.position().x);
        position.putFloat("y", transform.position().y);
        position.putFloat("z", transform.position().z);
        tag.put("position", position);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        name = tag.getString("name");
        CompoundTag position = tag.getCompound("position");
        transform.position().set(position.getFloat("x"), position.getFloat("y"), position.getFloat("z"));
    }
}
