/*
 * Builds the trail as a list of world points, clips it to a length, maps each point into the
 * block's frame and draws one faded ribbon piece between each pair of neighbours. The stored trail
 * points run from oldest to newest, and the tip's current position is appended last. Each point
 * goes back through the ship's pose when the block sits on a ship, so the ribbon follows the ship
 * as it moves.
 */
package com.mibelia.vsie.content.thruster.client.trailflame;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The exhaust trail: the path the flame's tip took over the last ticks, drawn behind the thruster. */
public final class ThrusterTrailRenderer {
    private ThrusterTrailRenderer() {
    }

    /**
     * Draws the last maxLength blocks of the trail, ending at the flame's tip now, as a ribbon of
     * segments crossed quads in the given colour; it fades from the thruster's trail alpha at the
     * tip to nothing at its oldest end. The pose stack is the block's, at its lower corner.
     */
    public static void render(PoseStack poseStack, AbstractThrusterBlockEntity thruster, MultiBufferSource bufferSource, int segments,
                              float halfWidth, float red, float green, float blue, double maxLength) {
        // With no stored points there would be only the tip, which makes no segment, so nothing is
        // drawn.
        if (thruster.getTrailPoints().isEmpty()) return;
        // A new list is built so that appending the tip never changes the thruster's own list.
        List<Vec3> points = new ArrayList<>(thruster.getTrailPoints());
        points.add(thruster.getTrailTipWorldPosition());
        // The clip works from the newest end and cuts the oldest piece part way, interpolating
        // from the newer point toward the older one by the leftover fraction.
        List<Vec3> trail = TrailLengthLimit.clipFromEnd(points, maxLength, Vec3::distanceTo, (newer, older, fraction) -> newer.lerp(older, fraction));
        // Fewer than two points means there is no segment to draw.
        if (trail.size() < 2) return;
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(thruster.getLevel(), thruster.getBlockPos());
        Vec3 corner = Vec3.atLowerCornerOf(thruster.getBlockPos());
        float alpha = thruster.getTrailAlpha();
        int last = trail.size() - 1;
        for (int i = 0; i < last; i++) {
            // Alpha grows with the index because index 0 is the oldest point and last is the tip;
            // for example, with 4 points (last = 3) the segments run 0 to alpha/3, alpha/3 to
            // 2alpha/3, and 2alpha/3 to alpha.
            ThrusterFlameLayer.crossedQuads(bufferSource.getBuffer(RenderType.lightning()), poseStack.last().pose(),
                    local(trail.get(i), ship, corner), local(trail.get(i + 1), ship, corner), halfWidth, halfWidth, segments,
                    red, green, blue, alpha * i / last, alpha * (i + 1) / last);
        }
    }

    /** A world point in the block's frame: through the ship's pose back into its plot, then from the block's corner. */
    private static Vector3f local(Vec3 world, SubLevel ship, Vec3 corner) {
        // A block not on a ship already has plot coordinates equal to world coordinates, so the
        // point is used as it is.
        Vec3 plot = ship == null ? world : ship.logicalPose().transformPositionInverse(world);
        return new Vector3f((float) (plot.x - corner.x), (float) (plot.y - corner.y), (float) (plot.z - corner.z));
    }
}
