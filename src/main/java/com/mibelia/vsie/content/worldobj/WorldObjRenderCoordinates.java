/*
 * Stateless arithmetic for placing model vertices relative to an anchor and for building a box
 * centred on a point.
 */
package com.mibelia.vsie.content.worldobj;

/** Pure coordinate helpers for WorldObj global and shipyard render paths. */
public final class WorldObjRenderCoordinates {
    private WorldObjRenderCoordinates() {}

    public static float localVertex(float modelVertex, int storageAnchor, int assetRoot, float relativeAnchor) {
        // The anchor difference is taken in long before floats join; for example, anchor 100, root
        // 90, vertex 0.5 and relative 2 give 12.5.
        return (float) ((long) storageAnchor - assetRoot + modelVertex + relativeAnchor);
    }
    public static boolean globalRenderer(boolean onShip) { return !onShip; }
    /**
     * Expects {minX,minY,minZ,maxX,maxY,maxZ}; for example, x 0..10 about centre 2 gives
     * half-extent 8 and output -6..10, still enclosing the box.
     */
    public static double[] centeredBounds(double[] worldBox, double x, double y, double z) {
        double dx = Math.max(Math.abs(worldBox[0] - x), Math.abs(worldBox[3] - x));
        double dy = Math.max(Math.abs(worldBox[1] - y), Math.abs(worldBox[4] - y));
        double dz = Math.max(Math.abs(worldBox[2] - z), Math.abs(worldBox[5] - z));
        return new double[]{x - dx, y - dy, z - dz, x + dx, y + dy, z + dz};
    }
}
