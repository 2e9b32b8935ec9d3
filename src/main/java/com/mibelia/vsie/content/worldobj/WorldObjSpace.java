/*
 * Resolves which Sable sub-level (ship) contains a block position. id returns the ship UUID, or
 * null in the main world. worldCenter gives the block center transformed by the ship's pose.
 * loaded checks chunk presence in the world or in the ship's plot.
 */
package com.mibelia.vsie.content.worldobj;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WorldObjSpace {
    private WorldObjSpace() {
    }

    public static UUID id(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        return sub == null ? null : sub.getUniqueId();
    }

    public static Vec3 worldCenter(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        var local = Vec3.atCenterOf(pos);
        return sub == null ? local : sub.logicalPose().transformPosition(local);
    }

    public static boolean loaded(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        if (sub == null) return level.hasChunkAt(pos);
        // Plot chunks are indexed relative to the plot's minimum chunk: block x 40 lies in chunk 2
        // (40 >> 4), and with min.x 1 its local index is 1.
        ChunkPos min = sub.getPlot().getChunkMin();
        return sub.getPlot().getChunk(new ChunkPos(
                (pos.getX() >> 4) - min.x, (pos.getZ() >> 4) - min.z)) != null;
    }
}
