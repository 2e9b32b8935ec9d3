/*
 * Works out the zoom and pan that fit a definition's preview into a viewport of the given size. It
 * renders the model once at the requested pitch and yaw into a Bounds consumer that keeps only the
 * x/y extent of the vertices. From that box it takes a scale limited by the tighter dimension and
 * a pan that puts the box's centre at the origin. Gecko assets and mesh definitions go through
 * their own renderers, but both feed the same Bounds.
 */
package com.mibelia.vsie.content.aeroie_custom.client;

import com.mibelia.vsie.content.aeroie_custom.CustomDeviceDefinition;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;

final class CustomDevicePreviewFraming {
    record Frame(float scale, float panX, float panY) {
    }

    private CustomDevicePreviewFraming() {
    }

    static Frame fit(
            CustomDeviceDefinition definition,
            float width,
            float height,
            float yaw,
            float pitch) {
        // Without a definition there is nothing to measure, so a fixed scale of 36 with no pan is
        // used.
        if (definition == null) return new Frame(36f, 0f, 0f);
        Bounds bounds = new Bounds();
        PoseStack stack = new PoseStack();
        stack.mulPose(Axis.XP.rotationDegrees(pitch));
        stack.mulPose(Axis.YP.rotationDegrees(yaw));
        if (definition.isGeckoAsset()) {
            // The buffer lookup returns the same Bounds for every render type, so all geometry
            // counts toward the box.
            CustomGeckoPreview.render(definition, stack, ignored -> bounds, LightTexture.FULL_BRIGHT);
        } else {
            CustomDeviceMeshRenderer.render(
                    definition, stack, ignored -> bounds, LightTexture.FULL_BRIGHT);
        }
        // An infinite minX means no finite vertex was recorded. In that case the scale falls back
        // to a quarter of the smaller side, at least 1.
        if (!Float.isFinite(bounds.minX)) {
            return new Frame(Math.max(1f, Math.min(width, height) / 4f), 0f, 0f);
        }
        // The 0.01 floor keeps a flat or one-point model from dividing by zero.
        float spanX = Math.max(0.01f, bounds.maxX - bounds.minX);
        float spanY = Math.max(0.01f, bounds.maxY - bounds.minY);
        // This fills 78% of the limiting dimension. For example, with width 200, height 100 and
        // spans 2 × 1: min(100, 100) × 0.78 = 78. The clamp keeps extreme spans within 0.00001 and
        // 4096.
        float scale = Math.clamp(
                Math.min(Math.max(1f, width) / spanX, Math.max(1f, height) / spanY) * 0.78f,
                0.00001f,
                4096f);
        // The pan moves the box centre (cx, cy) by (−cx·scale, +cy·scale). For example, x running
        // 0..2 at scale 10 gives panX −10.
        return new Frame(
                scale,
                -(bounds.minX + bounds.maxX) * 0.5f * scale,
                (bounds.minY + bounds.maxY) * 0.5f * scale);
    }

    /**
     * A VertexConsumer that ignores every vertex attribute and keeps only the running min and max
     * of the x and y positions it receives.
     */
    private static final class Bounds implements VertexConsumer {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;

        public VertexConsumer addVertex(float x, float y, float z) {
            // Non-finite positions are skipped so that a NaN or infinite coordinate cannot spoil
            // the bounds.
            if (Float.isFinite(x) && Float.isFinite(y)) {
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
