// Stand-in for Photon/LDLib2, written from how vsie calls it; not the real code.
package com.lowdragmc.photon.client.gameobject;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Local position, rotation and scale, relative to an optional parent transform. */
public class Transform {
    private final Vector3f position = new Vector3f();
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f scale = new Vector3f(1.0F);
    private Transform parent;

    public Vector3f position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f scale() {
        return scale;
    }

    public void parent(Transform parent) {
        this.parent = parent;
    }

    public Matrix4f localToWorld() {
        Matrix4f local = new Matrix4f().translationRotateScale(position, rotation, scale);
        return parent == null ? local : parent.localToWorld().mul(local);
    }

    /** A fresh vector each call. */
    public Vector3f worldPosition() {
        return localToWorld().transformPosition(new Vector3f());
    }

    public Quaternionf worldRotation() {
        return parent == null ? new Quaternionf(rotation) : parent.worldRotation().mul(rotation);
    }

    /** The world direction of the local +X axis, a fresh vector each call. */
    public Vector3f right() {
        return worldRotation().transform(new Vector3f(1.0F, 0.0F, 0.0F));
    }
}
