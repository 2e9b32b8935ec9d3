/*
 * Wraps block clip queries for managed CBC projectiles so that hits in unloaded chunks are not
 * missed. Outside an active CbcCachedContext, or on a getter that is not a ServerLevel, clip just
 * delegates. Otherwise it runs the native clip inside a ray bracket. It then asks
 * TerrainCollisionCache for a candidate hit in unloaded terrain between the start and the exact
 * result. Each candidate has its chunk fully loaded and the exact clip repeated, until the cache
 * finds none. prepare warms the cache for a line in world coordinates.
 */
package com.mibelia.vsie.foundation.projectile;

import com.mibelia.vsie.foundation.ServerShipUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CbcCachedTerrain {
    private CbcCachedTerrain() {}

    /**
     * A point inside a ship's sub-level is mapped to world space through the ship's logical pose;
     * any other point is returned unchanged.
     */
    private static Vec3 world(ServerLevel level, Vec3 point) {
        SubLevel ship = ServerShipUtils.getSubLevelAtBlockPos(level, BlockPos.containing(point));
        return ship == null ? point : ship.logicalPose().transformPosition(point);
    }

    public static void prepare(ServerLevel level, Vec3 from, Vec3 to) {
        TerrainCollisionCache.get(level).prepareCbcLine(level, world(level, from), world(level, to));
    }

    /**
     * The ray bracket makes nonLoadingRead treat reads during this clip as non-loading even after
     * an impact. The finally keeps the depth balanced if the call throws.
     */
    private static BlockHitResult nativeClip(ClipContext context, Operation<BlockHitResult> original) {
        CbcCachedContext.beginRay();
        try { return original.call(context); } finally { CbcCachedContext.endRay(); }
    }

    public static BlockHitResult clip(BlockGetter getter, ClipContext context, Operation<BlockHitResult> original) {
        if (!(getter instanceof ServerLevel level) || !CbcCachedContext.active()) return original.call(context);
        BlockHitResult exact = nativeClip(context, original);
        // The unloaded-terrain check is skipped only for Sable clip contexts that ignore the main
        // level.
        if (!(context instanceof ClipContextExtension extension) || !extension.sable$isIgnoreMainLevel()) {
            Vec3 from = world(level, context.getFrom()), to = world(level, context.getTo());
            while (true) {
                // The cached search ends at the current exact hit, or at the segment end on a
                // miss, so unloaded blocks behind a found hit are ignored.
                Vec3 end = exact.getType() == HitResult.Type.MISS ? to : world(level, exact.getLocation());
                BlockHitResult cached = TerrainCollisionCache.get(level).clipCbcUnloaded(level, from, end);
                if (cached.getType() == HitResult.Type.MISS) break;
                // Load the chunk of the cached candidate and repeat the exact clip.
                BlockPos pos = cached.getBlockPos();
                // The chunk is loaded at FULL status so that the repeated native clip sees the
                // real blocks there.
                level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
                exact = nativeClip(context, original);
            }
        }
        // Mark the impact so that later non-ray reads may load chunks.
        if (exact.getType() != HitResult.Type.MISS) CbcCachedContext.beginImpact();
        return exact;
    }
}
