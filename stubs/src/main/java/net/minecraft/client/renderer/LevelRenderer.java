// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

/** Only the outline helper the mod calls. */
public class LevelRenderer {
    /** The box's twelve edges as line segments, each end with its colour and the edge's direction. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        double[] x = {box.minX, box.maxX}, y = {box.minY, box.maxY}, z = {box.minZ, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    for (int end = 0; end < 2; end++) {
                        int[] corner = axis == 0 ? new int[] {end, a, b} : axis == 1 ? new int[] {a, end, b} : new int[] {a, b, end};
                        consumer.addVertex(poseStack.last(), (float) x[corner[0]], (float) y[corner[1]], (float) z[corner[2]])
                                .setColor(red, green, blue, alpha)
                                .setNormal(poseStack.last(), axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
                    }
                }
            }
        }
    }
}
