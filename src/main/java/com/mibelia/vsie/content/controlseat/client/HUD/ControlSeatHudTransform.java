package com.mibelia.vsie.content.controlseat.client.HUD;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Pure client HUD transform; callers must not mutate the shipyard pose matrix. */
public final class ControlSeatHudTransform {
    private ControlSeatHudTransform() {}

    /**
     * Final view-space axes are +X right, +Y up, and -Z away from the camera; {@code localForward}
     * is the model axis facing the viewer. Returns null when that axis is vertical.
     */
    public static Matrix4d cameraRelative(Matrix4dc shipToWorld, Vector3dc localAnchor,
            Vector3dc localForward, Vector3dc cameraWorld) {
        // localForward need not be unit length; only its direction is used.
        Vector3d viewerAxis = new Vector3d(localForward).normalize();
        // The cross product with world up vanishes when localForward is vertical, which is why
        // that case returns null.
        Vector3d right = new Vector3d(viewerAxis).cross(0.0, 1.0, 0.0);
        if (right.lengthSquared() < 1.0e-12) return null;
        right.normalize();
        Vector3d up = new Vector3d(right).cross(viewerAxis).normalize();

        Matrix4d orientation = new Matrix4d();
        orientation.m00(right.x).m01(right.y).m02(right.z);
        orientation.m10(up.x).m11(up.y).m12(up.z);
        // JOML stores columns, so the basis columns are right, up and -viewerAxis, and local -Z
        // ends up along localForward.
        orientation.m20(-viewerAxis.x).m21(-viewerAxis.y).m22(-viewerAxis.z);

        // Copying first leaves the caller's pose matrix untouched.
        Matrix4d result = new Matrix4d(shipToWorld).translate(localAnchor).mul(orientation);
        // Only the translation column changes, because a camera shift never affects the rotation
        // part.
        result.m30(result.m30() - cameraWorld.x());
        result.m31(result.m31() - cameraWorld.y());
        result.m32(result.m32() - cameraWorld.z());
        return result;
    }
}
