/*
 * Walks a line segment through the grid of CELL_SIZE-block cells one cell at a time, and returns
 * the first cell the Solid predicate accepts, or null. Coordinates are scaled to cell units, so
 * progress is measured as a fraction of the segment: 0 at the start and 1 at the end.
 */
package com.mibelia.vsie.foundation.projectile;

/** Dependency-free traversal of the 4-block collision cell grid. */
public final class CollisionRay {
    private CollisionRay() {}

    /**
     * Receives the block coordinates of a cell's minimum corner.
     */
    @FunctionalInterface public interface Solid { boolean test(int x, int y, int z); }

    /**
     * x, y and z are the cell's origin in blocks; axis is 0, 1 or 2 for the face crossed; normal
     * is that face's sign; fraction is the share of the segment travelled.
     */
    public record Hit(int x, int y, int z, int axis, int normal, double fraction, boolean inside) {}

    public static Hit trace(double fromX, double fromY, double fromZ,
                            double toX, double toY, double toZ, Solid solid) {
        double sx=fromX/CollisionSnapshot.CELL_SIZE, sy=fromY/CollisionSnapshot.CELL_SIZE,
               sz=fromZ/CollisionSnapshot.CELL_SIZE, ex=toX/CollisionSnapshot.CELL_SIZE,
               ey=toY/CollisionSnapshot.CELL_SIZE, ez=toZ/CollisionSnapshot.CELL_SIZE;
        double dx=ex-sx, dy=ey-sy, dz=ez-sz;
        // Non-finite endpoints give no hit.
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)) return null;
        int x=(int)Math.floor(sx), y=(int)Math.floor(sy), z=(int)Math.floor(sz);
        // A solid starting cell is reported at once as inside, at fraction 0, with fixed axis 1
        // and normal 1.
        if (solid.test(x*CollisionSnapshot.CELL_SIZE,y*CollisionSnapshot.CELL_SIZE,z*CollisionSnapshot.CELL_SIZE))
            return new Hit(x*CollisionSnapshot.CELL_SIZE,y*CollisionSnapshot.CELL_SIZE,z*CollisionSnapshot.CELL_SIZE,1,1,0,true);

        int stepX=Double.compare(dx,0), stepY=Double.compare(dy,0), stepZ=Double.compare(dz,0);
        // Segment fraction at which each axis first crosses a cell boundary. From x=1 to x=9,
        // sx=0.25 and dx=2, so the boundary at cell 1 is reached at (1-0.25)/2=0.375.
        double nextX=boundary(sx,dx,x,stepX), nextY=boundary(sy,dy,y,stepY), nextZ=boundary(sz,dz,z,stepZ);
        // Fraction needed to cross one whole cell on that axis; an axis with no movement never
        // steps.
        double deltaX=dx==0?Double.POSITIVE_INFINITY:1/Math.abs(dx);
        double deltaY=dy==0?Double.POSITIVE_INFINITY:1/Math.abs(dy);
        double deltaZ=dz==0?Double.POSITIVE_INFINITY:1/Math.abs(dz);
        int axis=1, normal=1;
        for (double travelled=0; travelled<=1;) {
            double next=Math.min(nextX, Math.min(nextY,nextZ));
            // Stops once the nearest boundary lies beyond the segment end.
            if (next>1 || !Double.isFinite(next)) return null;
            // Every axis tied at next steps, so a ray through an edge or corner enters the
            // diagonal cell directly; the last axis stepped sets axis and normal.
            if (nextX<=next) { x+=stepX; nextX+=deltaX; axis=0; normal=-stepX; }
            if (nextY<=next) { y+=stepY; nextY+=deltaY; axis=1; normal=-stepY; }
            if (nextZ<=next) { z+=stepZ; nextZ+=deltaZ; axis=2; normal=-stepZ; }
            travelled=Math.max(0, next);
            if (solid.test(x*CollisionSnapshot.CELL_SIZE,y*CollisionSnapshot.CELL_SIZE,z*CollisionSnapshot.CELL_SIZE))
                return new Hit(x*CollisionSnapshot.CELL_SIZE,y*CollisionSnapshot.CELL_SIZE,z*CollisionSnapshot.CELL_SIZE,axis,normal,travelled,travelled==0);
        }
        return null;
    }

    private static double boundary(double start, double delta, int cell, int step) {
        // Moving in the positive direction reaches the face at cell+1; moving in the negative
        // direction reaches the cell's own lower face.
        return delta==0?Double.POSITIVE_INFINITY:((step>0?cell+1.0:cell)-start)/delta;
    }
}
