// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinhelpers.clip_overwrite.SubLevelClip;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    default int getHeight() {
        // Fixed to 384 blocks from -64; Minecraft reads each dimension's own height.
        return 384;
    }

    default int getMinBuildHeight() {
        return -64;
    }

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    /**
     * Walks the blocks the segment passes through and returns the first shape it enters. Sable's
     * part (sub-levels, and the context's {@link ClipContextExtension} settings) is in
     * {@link SubLevelClip}.
     */
    default BlockHitResult clip(ClipContext context) {
        return SubLevelClip.clip(this, context, (from, to, accept) -> clipBlocks(context, from, to, accept));
    }

    /** The first hit among the accepted positions along the segment, or null. */
    private BlockHitResult clipBlocks(ClipContext context, Vec3 from, Vec3 to, Predicate<BlockPos> accept) {
        Vec3 delta = to.subtract(from);
        // A zero-length segment or no hit gives null here, where Minecraft's own traversal returns
        // a miss result placed at the segment's end.
        if (delta.lengthSqr() == 0.0) return null;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? Math.floor(from.x) + 1 - from.x : from.x - Math.floor(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? Math.floor(from.y) + 1 - from.y : from.y - Math.floor(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? Math.floor(from.z) + 1 - from.z : from.z - Math.floor(from.z));
        while (true) {
            cursor.set(x, y, z);
            if (accept.test(cursor)) {
                BlockHitResult hit = clipBlock(context, cursor.immutable(), from, to);
                if (hit != null) return hit;
            }
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return null;
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = clipShape(context.getBlockShape(state, this, pos), pos, from, to);
        BlockHitResult fluid = clipShape(context.getFluidShape(getFluidState(pos), this, pos), pos, from, to);
        if (best == null || fluid != null && fluid.getLocation().distanceToSqr(from) < best.getLocation().distanceToSqr(from)) best = fluid;
        return best;
    }

    private static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB local : shape.toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            double[] entry = {0.0};
            Direction face = enter(box, from, to, entry);
            if (face != null && entry[0] < bestT) {
                bestT = entry[0];
                Vec3 at = from.add(to.subtract(from).scale(entry[0]));
                best = new BlockHitResult(at, face, pos, box.contains(from));
            }
        }
        return best;
    }

    /** Slab test: the face where the segment enters the box, with the entry fraction in out[0]. */
    private static Direction enter(AABB box, Vec3 from, Vec3 to, double[] out) {
        double tMin = 0.0;
        double tMax = 1.0;
        Direction face = null;
        double[] origin = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        Direction.Axis[] axes = Direction.Axis.values();
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (origin[i] < min[i] || origin[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - origin[i]) / delta[i];
            double t2 = (max[i] - origin[i]) / delta[i];
            boolean fromMin = t1 <= t2;
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            if (near > tMin) {
                tMin = near;
                face = Direction.fromAxisAndDirection(axes[i], !fromMin);
            }
            tMax = Math.min(tMax, far);
            if (tMin > tMax) return null;
        }
        if (face == null) face = Direction.getNearest(-delta[0], -delta[1], -delta[2]);
        out[0] = tMin;
        return face;
    }
}
