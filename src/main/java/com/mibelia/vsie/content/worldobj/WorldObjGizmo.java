/*
 * Drives a three-axis move handle on a 2D screen. project places the handle's origin and axis
 * ends, nearestAxis picks the axis under the cursor, dragAmount turns mouse movement into distance
 * along that axis, and drag applies the distance to a transform. In pivot mode the handle follows
 * the object's rotated axes and moves the pivot instead of the translation.
 */
package com.mibelia.vsie.content.worldobj;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public final class WorldObjGizmo {
    private WorldObjGizmo() {}
    public record Projection(Vector2f origin, Vector2f[] ends) {}

    public static Projection project(WorldObjTransform transform, boolean pivot, float pitch, float yaw,
            float zoom, float screenX, float screenY, float cx, float cy, float cz) {
        var camera = new Matrix4f().rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw));
        // The handle sits at pivot plus translation, measured from the view centre (cx, cy, cz);
        // screen y grows downward, which is why y is subtracted.
        Vector3f position = camera.transformPosition(new Vector3f(
            transform.px() + transform.tx() - cx, transform.py() + transform.ty() - cy, transform.pz() + transform.tz() - cz));
        var origin = new Vector2f(screenX + position.x * zoom, screenY - position.y * zoom);
        var ends = new Vector2f[3];
        for (int axis = 0; axis < 3; axis++) {
            Vector3f direction = new Vector3f(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            if (pivot) transform.matrix().transformDirection(direction);
            camera.transformDirection(direction);
            ends[axis] = new Vector2f(origin).add(direction.x * 1.1f * zoom, -direction.y * 1.1f * zoom);
        }
        return new Projection(origin, ends);
    }

    public static int nearestAxis(Projection projection, float x, float y) {
        // Only axes within 8 screen units of the cursor count; -1 means none is close enough.
        int nearest = -1; float distance = 8;
        for (int axis = 0; axis < 3; axis++) {
            var direction = new Vector2f(projection.ends[axis]).sub(projection.origin);
            // The 0.0121 threshold is 0.11 squared, so handles shorter than 0.11 on screen are
            // skipped.
            float lengthSquared = direction.lengthSquared();
            // Skip axes that point almost straight at the camera
            if (lengthSquared < 0.0121f) continue;
            float t = Math.clamp(new Vector2f(x, y).sub(projection.origin).dot(direction) / lengthSquared, 0, 1);
            float candidate = new Vector2f(projection.origin).add(direction.mul(t)).distance(x, y);
            if (candidate < distance) { distance = candidate; nearest = axis; }
        }
        return nearest;
    }

    public static float dragAmount(Projection projection, int axis, float dx, float dy) {
        var direction = new Vector2f(projection.ends[axis]).sub(projection.origin);
        float squared = direction.lengthSquared();
        // A drag along the full length of the handle yields 1.1. For example, with zoom 10 on a
        // horizontal axis the handle is 11 long, and dx = 11 gives 11·11·1.1/121 = 1.1.
        return squared > 0.0121f ? (dx * direction.x + dy * direction.y) * 1.1f / squared : 0;
    }

    public static WorldObjTransform drag(WorldObjTransform transform, boolean pivot, int axis, float amount) {
        if (axis < 0 || axis > 2 || !Float.isFinite(amount))
            throw new IllegalArgumentException("Invalid axis drag");
        float[] values = transform.values();
        if (pivot) {
            var vector = new Vector3f(axis == 0 ? amount : 0, axis == 1 ? amount : 0, axis == 2 ? amount : 0);
            Vector3f transformed = transform.matrix().transformDirection(new Vector3f(vector));
            // The pivot moves by v and the translation by M·v − v, so the handle origin (pivot
            // plus translation) moves by M·v, along the object's rotated axis.
            values[6] += transformed.x - vector.x;
            values[7] += transformed.y - vector.y;
            values[8] += transformed.z - vector.z;
            values[axis] += amount;
        } else values[6 + axis] += amount;
        return WorldObjTransform.from(values);
    }
}
