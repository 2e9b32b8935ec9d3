// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.mixinhelpers.clip_overwrite;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sable's part of {@link BlockGetter#clip}: the segment is clipped against the level's own blocks
 * (unless the context says to ignore the main level; blocks in the plot of an ignored sub-level are
 * skipped) and, in each sub-level the context does not ignore, against the plot's blocks after
 * moving the segment into plot coordinates with the sub-level's pose. The hit nearest the start in
 * world space wins. A sub-level hit is returned as found in the plot: block position, face and
 * location are plot coordinates (callers map the location back through the pose).
 */
public final class SubLevelClip {
    private SubLevelClip() {
    }

    /** Walks a segment through the getter's blocks; the first hit among accepted positions, or null. */
    @FunctionalInterface
    public interface Walker {
        BlockHitResult clip(Vec3 from, Vec3 to, Predicate<BlockPos> accept);
    }

    public static BlockHitResult clip(BlockGetter getter, ClipContext context, Walker walker) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Predicate<SubLevel> ignoring = null;
        boolean ignoreMain = false;
        if (context instanceof ClipContextExtension extension) {
            ignoring = extension.sable$getSubLevelIgnoring();
            ignoreMain = extension.sable$isIgnoreMainLevel();
        }
        SubLevelContainer container = getter instanceof Level level ? SubLevelContainer.getContainer(level) : null;
        BlockHitResult best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        if (!ignoreMain) {
            Predicate<SubLevel> skip = ignoring;
            Predicate<BlockPos> accept = skip == null || container == null ? pos -> true : pos -> {
                SubLevel owner = container.getContaining(pos);
                return owner == null || !skip.test(owner);
            };
            best = walker.clip(from, to, accept);
            if (best != null) bestDistance = best.getLocation().distanceToSqr(from);
        }
        if (container != null) {
            for (SubLevel subLevel : container.getAllSubLevels()) {
                if (subLevel.isRemoved() || ignoring != null && ignoring.test(subLevel)) continue;
                BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
                if (box == null) continue;
                Pose3d pose = subLevel.logicalPose();
                Vec3 localFrom = pose.transformPositionInverse(from);
                Vec3 localTo = pose.transformPositionInverse(to);
                double[] span = span(localFrom, localTo, box);
                if (span == null) continue;
                BlockHitResult hit = walker.clip(localFrom.lerp(localTo, span[0]), localFrom.lerp(localTo, span[1]),
                        pos -> subLevel.getPlot().contains(pos));
                if (hit == null) continue;
                double distance = pose.transformPosition(hit.getLocation()).distanceToSqr(from);
                if (distance < bestDistance) {
                    best = hit;
                    bestDistance = distance;
                }
            }
        }
        if (best != null) return best;
        Vec3 delta = to.subtract(from);
        return BlockHitResult.miss(to, Direction.getNearest(-delta.x, -delta.y, -delta.z), BlockPos.containing(to));
    }

    /** The part [t0, t1] of the segment inside the box grown by one block, or null when it misses. */
    private static double[] span(Vec3 from, Vec3 to, BoundingBox3ic box) {
        double[] origin = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX() - 1, box.minY() - 1, box.minZ() - 1};
        double[] max = {box.maxX() + 2, box.maxY() + 2, box.maxZ() + 2};
        double t0 = 0.0;
        double t1 = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (origin[i] < min[i] || origin[i] > max[i]) return null;
                continue;
            }
            double a = (min[i] - origin[i]) / delta[i];
            double b = (max[i] - origin[i]) / delta[i];
            t0 = Math.max(t0, Math.min(a, b));
            t1 = Math.min(t1, Math.max(a, b));
            if (t0 > t1) return null;
        }
        return new double[] {t0, t1};
    }
}
