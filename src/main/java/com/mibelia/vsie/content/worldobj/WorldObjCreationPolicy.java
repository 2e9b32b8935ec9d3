/*
 * Starts a new object with values 0–2 at the box centre, 3–5 at 1, 6–8 at the offset and 9–11 at
 * 0; for example, a 3×2×1 box centres at (1.5, 1, 0.5).
 */
package com.mibelia.vsie.content.worldobj;

public final class WorldObjCreationPolicy {
    public static final double ANCHOR_MASS = 1.0;
    private WorldObjCreationPolicy() {}

    public static WorldObjTransform initialTransform(int w, int h, int d, int dx, int dy, int dz) {
        return WorldObjTransform.from(new float[]{w / 2f, h / 2f, d / 2f, 1, 1, 1, dx, dy, dz, 0, 0, 0});
    }
}
