/*
 * Projects camera-relative vectors through a captured model-view and projection pair into GUI
 * pixel coordinates. It also reports how many pixels one world unit spans at that depth.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import org.joml.Matrix4fc;
import org.joml.Vector3dc;
import org.joml.Vector4f;

/** Pure projection helpers for a captured view and projection matrix pair. */
public final class HudProjection {
    private HudProjection() {}

    /** Pixels-per-world-unit is depth based. */
    public record Point(float x, float y, float pixelsPerWorldUnit) {}

    public static Point point(Vector3dc relativeWorld, Matrix4fc modelView,
            Matrix4fc projection, int width, int height) {
        // w = 1 lets the model-view translation apply to a position.
        return project(relativeWorld, 1.0f, modelView, projection, width, height);
    }

    public static Point direction(Vector3dc relativeDirection, Matrix4fc modelView,
            Matrix4fc projection, int width, int height) {
        // w = 0 drops translation, so a direction maps to its vanishing point on screen.
        return project(relativeDirection, 0.0f, modelView, projection, width, height);
    }

    private static Point project(Vector3dc relative, float homogeneousW, Matrix4fc modelView,
            Matrix4fc projection, int width, int height) {
        if (width <= 0 || height <= 0 || !Double.isFinite(relative.x()) ||
                !Double.isFinite(relative.y()) || !Double.isFinite(relative.z())) return null;
        Vector4f eye = modelView.transform(new Vector4f((float) relative.x(), (float) relative.y(),
                (float) relative.z(), homogeneousW));
        float depth = -eye.z;
        Vector4f clip = projection.transform(new Vector4f(eye));
        // A vector at or behind the eye, or one with non-finite values, yields null.
        if (clip.w <= 1.0e-4f || depth <= 1.0e-4f || !Float.isFinite(clip.x) ||
                !Float.isFinite(clip.y) || !Float.isFinite(clip.w)) return null;
        float x = (clip.x / clip.w + 1.0f) * width * 0.5f;
        // Y is flipped because NDC grows upward while GUI rows grow downward; NDC (0, 0) on a
        // 320×240 GUI lands at (160, 120).
        float y = (1.0f - clip.y / clip.w) * height * 0.5f;
        // For a perspective projection m11 is the vertical focal scale. For example, m11 1, height
        // 240 and depth 10 give 12 pixels per world unit.
        float scale = Math.abs(projection.m11()) * height * 0.5f / depth;
        return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(scale)
                ? new Point(x, y, scale) : null;
    }
}
