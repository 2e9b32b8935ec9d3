/*
 * Static helpers that find the Sable ship holding a block and map plot positions into world space
 * through the ship's logical pose. A null ship stands for an ordinary world block, whose plot and
 * world positions are the same.
 */
package com.mibelia.vsie.foundation;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/** Ship lookups and ship-to-world positions, for server and client levels alike. */
public final class ServerShipUtils {
    private ServerShipUtils() {
    }

    /** The ship whose plot holds the position, or null for a world block (or no level). */
    @Nullable
    public static SubLevel getSubLevelAtBlockPos(@Nullable Level level, BlockPos pos) {
        // Sable's helper makes the lookup; a null level skips it.
        return level == null ? null : Sable.HELPER.getContaining(level, pos);
    }

    /** The block's centre in the world; without a ship it is the plain block centre. */
    public static Vec3 getBlockCenterWorld(@Nullable SubLevel ship, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        // The logical pose maps the centre from plot space into world space.
        return ship == null ? center : ship.logicalPose().transformPosition(center);
    }

    /** Null while the ship has no mass. */
    @Nullable
    public static Vec3 getCenterOfMassWorld(ServerSubLevel ship) {
        // Checked first, so the world-space query below only runs once a centre of mass exists.
        if (ship.getCenterOfMass() == null) return null;
        // The world position is written into a new vector, then copied into a Vec3.
        Vector3d world = ship.getCenterOfMassWorld(new Vector3d());
        return new Vec3(world.x, world.y, world.z);
    }

    /** The middle of the ship's blocks in the world, on either side; null while it holds none. */
    @Nullable
    public static Vec3 getStructureCenterWorld(SubLevel ship) {
        BoundingBox3ic box = ship.getPlot().getBoundingBox();
        if (box == null) return null;
        // The box's max is the last block, inclusive, so +1 reaches its far face: with blocks from
        // 0 to 3 on an axis the middle is (0 + 3 + 1) / 2 = 2.0.
        Vec3 center = new Vec3((box.minX() + box.maxX() + 1) / 2.0, (box.minY() + box.maxY() + 1) / 2.0, (box.minZ() + box.maxZ() + 1) / 2.0);
        // The centre is in plot coordinates until the ship's pose moves it into the world.
        return ship.logicalPose().transformPosition(center);
    }
}
