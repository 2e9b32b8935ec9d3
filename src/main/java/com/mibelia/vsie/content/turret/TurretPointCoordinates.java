package com.mibelia.vsie.content.turret;

import org.joml.Vector3d;

public final class TurretPointCoordinates {
    private TurretPointCoordinates() {
    }

    /** Adds in-block offsets to an integer block position. */
    public static Vector3d fromLocal(int x, int y, int z, float lx, float ly, float lz) {
        // Each int is widened to double before the float offset is added, so the sum is done in
        // double precision.
        return new Vector3d((double) x + lx, (double) y + ly, (double) z + lz);
    }
}
