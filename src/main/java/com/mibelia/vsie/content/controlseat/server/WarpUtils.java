/*
 * Launches a seat's warp flight and later moves the ship to where that flight ends.
 * tryLaunchWarpProjectile spawns the flight entity at the ship's structure centre, records the end
 * point it will reach and adds the seat data to PENDING. arrive takes an end point and matches it
 * back to pending seats by that recorded point, so a launch must come before any arrival can move
 * a ship.
 */
package com.mibelia.vsie.content.controlseat.server;

import com.mibelia.vsie.content.warpprojectile.WarpProjecTileEntity;
import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mibelia.vsie.registries.vsieEntityTypes;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * A seat's warp: once a target is picked and the ship holds still, a WARP flight leaves the ship's
 * middle along the seat's forward, as far as the target is; where that flight ends, the ship
 * appears.
 */
public final class WarpUtils {
    /** The ship counts as holding still below this turn rate, radians per second. */
    private static final double MAX_LAUNCH_TURN_RATE = 0.05;
    /** Seats whose warp flight is on its way; weak, so a stopped server's seats are let go. */
    private static final Set<ControlSeatServerData> PENDING = Collections.newSetFromMap(new WeakHashMap<>());

    private WarpUtils() {
    }

    /**
     * While the warp prepares and the ship turns no faster than MAX_LAUNCH_TURN_RATE, launches the
     * warp flight and leaves the seat waiting for it (hasPendingWarpTeleport). Forward, up and right
     * are the seat's axes in the world.
     */
    public static boolean tryLaunchWarpProjectile(ControlSeatServerData data, ServerSubLevel ship, Vector3d angularVelocity,
                                                  Vec3 forward, Vec3 up, Vec3 right) {
        // A seat that is already waiting, has no target or is not preparing returns false with its
        // state untouched; spin about any axis counts toward the turn check.
        if (!data.isWarpPreparing || data.hasPendingWarpTeleport || data.warpTarget == null
                || angularVelocity.length() > MAX_LAUNCH_TURN_RATE) return false;
        Vec3 start = ServerShipUtils.getStructureCenterWorld(ship);
        if (start == null) return false;
        BoundingBox3ic box = ship.getPlot().getBoundingBox();
        // The range is the distance to the target, but the direction is the seat's forward, so a
        // target 100 blocks away and 90 degrees off forward still gives an end 100 blocks ahead.
        double range = start.distanceTo(data.warpTarget);
        Vec3 direction = forward.normalize();
        WarpProjecTileEntity warp = new WarpProjecTileEntity(vsieEntityTypes.WARP_PROJECTILE.get(), ship.getLevel());
        warp.setPos(start);
        // For the size passed to setWarp below, a 10 by 4 by 6 block box gives 0.5 times the
        // square root of 152, about 6.2.
        warp.setDeltaMovement(direction);
        // The ship's size is half the diagonal of its blocks.
        warp.setWarp(range, 0.5 * Math.sqrt(square(box.maxX() - box.minX() + 1) + square(box.maxY() - box.minY() + 1)
                + square(box.maxZ() - box.minZ() + 1)));
        warp.managedLaunchShip(ship.getUniqueId());
        data.isWarpPreparing = false;
        data.hasPendingWarpTeleport = true;
        data.warpEnd = start.add(direction.scale(range));
        PENDING.add(data);
        ship.getLevel().addFreshEntity(warp);
        return true;
    }

    /** A warp flight ended at this point: the ship that sent it moves its middle there. */
    public static void arrive(Vec3 end) {
        // Iterates a copy because matches are removed inside the loop; every pending seat within
        // 0.01 blocks of the end is settled.
        for (ControlSeatServerData data : List.copyOf(PENDING)) {
            if (data.warpEnd == null || data.warpEnd.distanceToSqr(end) > 1.0E-4) continue;
            PENDING.remove(data);
            data.hasPendingWarpTeleport = false;
            data.warpTarget = null;
            // The flags are cleared before the ship is checked, so a missing or removed ship ends
            // the warp without moving anything.
            Vec3 center = data.serverShip == null || data.serverShip.isRemoved() ? null
                    : ServerShipUtils.getStructureCenterWorld(data.serverShip);
            if (center == null) continue;
            // The pose moves by the gap between the centre and the end, so the centre lands there:
            // centre (5,0,0) and end (105,0,0) add 100 on x.
            data.serverShip.logicalPose().setPosition(new Vector3d(data.serverShip.logicalPose().position())
                    .add(end.x - center.x, end.y - center.y, end.z - center.z));
        }
    }

    private static double square(double value) {
        return value * value;
    }
}
