/*
 * Finds where a ship's world marker goes: nothing once the client has removed the ship, otherwise
 * the structure centre in world coordinates that ServerShipUtils computes.
 */
package com.mibelia.vsie.content.controlseat.functions;

import com.mibelia.vsie.foundation.ServerShipUtils;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Where world markers are drawn for ships. */
public final class WorldMarkerPainter {
    private WorldMarkerPainter() {
    }

    /** The middle of the ship's blocks where the client draws it now; null for a removed or empty ship. */
    @Nullable
    public static Vec3 resolveRenderedSubLevelCenter(ClientSubLevel ship) {
        return ship.isRemoved() ? null : ServerShipUtils.getStructureCenterWorld(ship);
    }
}
