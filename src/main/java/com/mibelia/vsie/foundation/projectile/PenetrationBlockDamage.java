/*
 * Clears blocks along a projectile's penetration path. The contact point is extended by velocity
 * times duration into a segment, which is walked once in world coordinates and again in the local
 * coordinates of each live sub-level whose plot it passes near. Every cell PenetrationPath reports
 * within the radius is removed. The direct-hit block goes first, and all edits run inside three
 * scopes opened together.
 */
package com.mibelia.vsie.foundation.projectile;

import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class PenetrationBlockDamage {
    private PenetrationBlockDamage() {}

    /**
     * One walk of the segment in a given frame; scale turns local distances back into world units
     * so the radius stays in blocks.
     */
    private record Target(Vector3d from, Vector3d to, Vector3d scale, PenetrationPath.Bounds bounds) {}

    public static void destroy(final ServerLevel level, final Vec3 contact, final Vec3 velocityPerTick,
        final int durationTicks, final double radius, final BlockPos directHit) {
        final Vector3d from = new Vector3d(contact.x, contact.y, contact.z);
        final Vector3d to = PenetrationPath.end(from, new Vector3d(velocityPerTick.x, velocityPerTick.y, velocityPerTick.z), durationTicks);
        final ArrayList<Target> targets = new ArrayList<>();
        // The world target uses scale 1 and limits cells to ±30,000,000 horizontally and to the
        // level's build height, whose top is exclusive, hence the -1.
        targets.add(new Target(from, to, new Vector3d(1.0), new PenetrationPath.Bounds(
            -30_000_000, level.getMinBuildHeight(), -30_000_000, 29_999_999, level.getMaxBuildHeight() - 1, 29_999_999)));
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
                if (subLevel.isRemoved()) {
                    continue;
                }
                final BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
                if (box == null) {
                    continue;
                }
                final Pose3d pose = subLevel.logicalPose();
                // The segment is moved into the sub-level's plot frame so plot block coordinates
                // can be walked directly.
                final Vector3d localFrom = pose.transformPositionInverse(from, new Vector3d());
                final Vector3d localTo = pose.transformPositionInverse(to, new Vector3d());
                final Vector3d scale = new Vector3d(pose.scale());
                // Cheap rejection: the plot box is widened by the radius in local units (radius /
                // scale per axis), and the max gets +1 because box coordinates name inclusive
                // block cells. A NaN entry means the segment misses it, so the sub-level is
                // skipped.
                if (Double.isNaN(SegmentHitMath.entry(localFrom.x, localFrom.y, localFrom.z, localTo.x, localTo.y, localTo.z,
                    box.minX() - radius / scale.x, box.minY() - radius / scale.y, box.minZ() - radius / scale.z,
                    box.maxX() + 1 + radius / scale.x, box.maxY() + 1 + radius / scale.y, box.maxZ() + 1 + radius / scale.z))) {
                    continue;
                }
                targets.add(new Target(localFrom, localTo, scale, new PenetrationPath.Bounds(
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())));
            }
        }
        // The resources close in reverse order, including when an edit throws.
        try (final ProjectileWorldQueryGuard guard = ProjectileWorldQueryGuard.enter(level);
             final DroplessImpactScope drops = DroplessImpactScope.enter();
             final TerrainCollisionCache.EditBatch cache = TerrainCollisionCache.batchEdits(level)) {
            // The direct hit is removed even if it lies outside the swept path.
            remove(level, directHit);
            // A single mutable position is reused for every visited cell; remove only reads it
            // during the call.
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (final Target target : targets) {
                PenetrationPath.visit(target.from, target.to, radius, target.scale, target.bounds,
                    (x, y, z) -> remove(level, pos.set(x, y, z)));
            }
        }
    }

    private static void remove(final ServerLevel level, final BlockPos pos) {
        // Edits happen only in chunks already loaded; getChunkNow does not load them.
        if (level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null) {
            return;
        }
        // For blocks outside any sub-level, every chunk within two blocks horizontally must also
        // be loaded, e.g. x = 30 checks chunk columns 28>>4 = 1 through 32>>4 = 2.
        if (ServerShipUtils.getSubLevelAtBlockPos(level, pos) == null) {
            for (int x = pos.getX() - 2 >> 4; x <= (pos.getX() + 2 >> 4); x++) {
                for (int z = pos.getZ() - 2 >> 4; z <= (pos.getZ() + 2 >> 4); z++) {
                    if (level.getChunkSource().getChunkNow(x, z) == null) {
                        return;
                    }
                }
            }
        }
        final BlockState state = level.getBlockState(pos);
        // Air needs no change, and a negative destroy speed marks a block as unbreakable.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0f) {
            return;
        }
        // The block is replaced by its fluid's legacy block, so a waterlogged block leaves water
        // and any other leaves air.
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }
}
