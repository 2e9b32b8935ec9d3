/*
 * Builds antialiased HUD strokes as quads in a caller-owned QUADS / POSITION_COLOR buffer: a solid
 * core is ringed by a band whose vertex alpha falls to zero, and colour interpolation softens the
 * edge. line transforms its endpoints and lays a 3×3 grid of quads in the screen plane. arc
 * transforms each vertex and emits angular slices of three radial rings, with fading caps at both
 * ends.
 */
package com.mibelia.vsie.content.controlseat.client.HUD;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Camera-plane HUD primitives whose outer edges fade through their vertex colour. */
public final class HudAntialiasing {
    private HudAntialiasing() {}

    /** Draw in the current GUI coordinate space; {@code buffer} must be QUAD / POSITION_COLOR. */
    public static void line(BufferBuilder buffer, Matrix4f matrix, Vector3f from, Vector3f to,
            float width, float fade, int color) {
        Vector3f start = matrix.transformPosition(new Vector3f(from));
        Vector3f end = matrix.transformPosition(new Vector3f(to));
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float length = (float) Math.hypot(dx, dy);
        // Width and fade are measured after the transform, in the x/y plane, so a segment that
        // projects to almost a point is skipped.
        if (length < 1.0e-6F || width <= 0.0F) return;
        dx /= length;
        dy /= length;

        // Capping the feather by width and length keeps the fade bands from overlapping. Example:
        // width 4, fade 2 and length 10 give edge 1, columns at -3, -1, 1, 3 and rows at -1, 1, 9,
        // 11; only the centre quad is fully opaque.
        float feather = Math.min(fade, Math.min(width, length));
        float inner = width * 0.5F;
        float edge = feather * 0.5F;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // A vertex on the grid's outer boundary gets zero alpha. Each factor is 0 or 1, so
                // every other vertex keeps the colour's own alpha.
                int clearA = coverage(color, column == 0 || row == 0 ? 0.0F : 1.0F);
                int clearB = coverage(color, column == 2 || row == 0 ? 0.0F : 1.0F);
                int clearC = coverage(color, column == 2 || row == 2 ? 0.0F : 1.0F);
                int clearD = coverage(color, column == 0 || row == 2 ? 0.0F : 1.0F);
                float a = across(column, inner, edge);
                float b = across(column + 1, inner, edge);
                float left = along(row, length, edge);
                float right = along(row + 1, length, edge);
                lineVertex(buffer, start, end, dx, dy, length, a, left, clearA);
                lineVertex(buffer, start, end, dx, dy, length, b, left, clearB);
                lineVertex(buffer, start, end, dx, dy, length, b, right, clearC);
                lineVertex(buffer, start, end, dx, dy, length, a, right, clearD);
            }
        }
    }

    /**
     * Index 0..3 gives the perpendicular offset, so the fade straddles each long edge by half the
     * feather.
     */
    private static float across(int value, float half, float edge) {
        return switch (value) {
            case 0 -> -half - edge;
            case 1 -> -half + edge;
            case 2 -> half - edge;
            default -> half + edge;
        };
    }

    private static float along(int value, float length, float edge) {
        return switch (value) {
            case 0 -> -edge;
            case 1 -> edge;
            case 2 -> length - edge;
            default -> length + edge;
        };
    }

    private static void lineVertex(BufferBuilder buffer, Vector3f start, Vector3f end,
            float dx, float dy, float length, float across, float along, int color) {
        // Cap vertices that lie before the start or past the end take that endpoint's depth.
        float progress = Math.max(0.0F, Math.min(1.0F, along / length));
        float z = start.z + (end.z - start.z) * progress;
        buffer.addVertex(start.x + dx * along - dy * across,
                start.y + dy * along + dx * across, z).setColor(color);
    }

    /**
     * Draw a centered anti-aliased annular arc. Coordinates are in the active GUI transform; the
     * angular sample count grows with the radius relative to {@code feather}.
     */
    public static void arc(BufferBuilder buffer, Matrix4f matrix, float cx, float cy,
            float radius, float width, double start, double end, float feather, int color) {
        float guard = Math.min(feather, width);
        float inner = Math.max(0.0F, radius - width);
        // The cap's half-angle spans half the guard along the outer radius, but never more than a
        // quarter of the sweep.
        double capSpan = Math.min((end - start) * 0.25,
                guard / (2.0F * radius));
        // Picks the largest slice angle whose chord sags at most 0.096 * feather inside the outer
        // radius, since r(1 - cos(gap/2)) equals that sag. Example: radius 20 and feather 1 give a
        // gap near 0.196 rad, so a half-turn takes 17 slices.
        double maximumGap = Math.acos(Math.max(-1.0, Math.min(1.0,
                1.0 - 0.096 * feather / radius))) * 2.0;
        int steps = Math.max(4, Math.min(256, (int) Math.ceil((end - start) / maximumGap)));

        arcSlice(buffer, matrix, cx, cy, inner, radius, guard, start - capSpan,
                start + capSpan, 0.0F, 1.0F, color);
        double previous = start + capSpan;
        for (int i = 1; i <= steps; i++) {
            double angle = start + capSpan + (end - start - 2.0 * capSpan) * i / steps;
            arcSlice(buffer, matrix, cx, cy, inner, radius, guard, previous, angle, 1.0F, 1.0F, color);
            previous = angle;
        }
        arcSlice(buffer, matrix, cx, cy, inner, radius, guard, end - capSpan,
                end + capSpan, 1.0F, 0.0F, color);
    }

    private static void arcSlice(BufferBuilder buffer, Matrix4f matrix, float cx, float cy,
            float inner, float outer, float guard, double startAngle, double endAngle,
            float startFade, float endFade, int color) {
        float startX = (float) Math.cos(startAngle);
        float startY = (float) Math.sin(startAngle);
        float endX = (float) Math.cos(endAngle);
        float endY = (float) Math.sin(endAngle);
        // The rings are a fade-in band centred on the inner radius, the solid core, and a fade-out
        // band centred on the outer radius. Vertex alpha is the radial factor times the angular
        // fade.
        for (int ring = 0; ring < 3; ring++) {
            float in = ring == 0 ? Math.max(0.0F, inner - guard * 0.5F)
                    : ring == 1 ? inner + guard * 0.5F : outer - guard * 0.5F;
            float out = ring == 0 ? inner + guard * 0.5F
                    : ring == 1 ? outer - guard * 0.5F : outer + guard * 0.5F;
            float inAlpha = ring == 0 ? 0.0F : 1.0F;
            float outAlpha = ring == 2 ? 0.0F : 1.0F;
            buffer.addVertex(matrix, cx + in * startX, cy + in * startY, 0.0F)
                    .setColor(coverage(color, inAlpha * startFade));
            buffer.addVertex(matrix, cx + out * startX, cy + out * startY, 0.0F)
                    .setColor(coverage(color, outAlpha * startFade));
            buffer.addVertex(matrix, cx + out * endX, cy + out * endY, 0.0F)
                    .setColor(coverage(color, outAlpha * endFade));
            buffer.addVertex(matrix, cx + in * endX, cy + in * endY, 0.0F)
                    .setColor(coverage(color, inAlpha * endFade));
        }
    }

    /**
     * Scales only the alpha byte and keeps RGB; alpha 0xB0 with factor 0.5 becomes 88.
     */
    private static int coverage(int color, float factor) {
        int alpha = Math.round((color >>> 24) * factor);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
