/*
 * Stores a world object's edit transform as twelve floats: pivot, scale, translation and rotation
 * in degrees. from validates a flat array in the same order that values produces, and matrix
 * builds the matching JOML matrix.
 */
package com.mibelia.vsie.content.worldobj;

import org.joml.Matrix4d;
import org.joml.Matrix4f;

public record WorldObjTransform(float px, float py, float pz, float sx, float sy, float sz, float tx, float ty, float tz, float rx, float ry, float rz) {
    public static WorldObjTransform identity() {
        return new WorldObjTransform(0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0);
    }
    public float[] values() {
        return new float[] { px, py, pz, sx, sy, sz, tx, ty, tz, rx, ry, rz };
    }
    public static WorldObjTransform from(float[] v) {
        if (v.length != 12) throw new IllegalArgumentException("Expected twelve transform values");
        for (float n : v) if (!Float.isFinite(n)) throw new IllegalArgumentException("Non-finite transform");
        // Rotations (indices 9 to 11) may reach ±36000 degrees, while pivot, scale and translation
        // are capped at ±256.
        for (int i = 0; i < 12; i++) if (Math.abs(v[i]) > (i >= 9 ? 36_000f : 256f)) throw new IllegalArgumentException("Transform exceeds local editing range");
        for (int i = 3; i < 6; i++) if (v[i] < 0.01f || v[i] > 64f) throw new IllegalArgumentException("Scale must be between 0.01 and 64");
        return new WorldObjTransform(v[0],v[1],v[2],v[3],v[4],v[5],v[6],v[7],v[8],v[9],v[10],v[11]);
    }
    public Matrix4f matrix() {
        // Read right to left, a point is shifted so the pivot sits at the origin, then scaled,
        // rotated about X, Y and Z in turn, shifted back and finally offset by t.
        return new Matrix4f(new Matrix4d().translation(tx,ty,tz).translate(px,py,pz).rotateZ(Math.toRadians(rz)).rotateY(Math.toRadians(ry)).rotateX(Math.toRadians(rx)).scale(sx,sy,sz).translate(-px,-py,-pz));
    }
}
