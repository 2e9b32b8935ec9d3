// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public final class BoundingBox3i implements BoundingBox3ic {
    public int minX;
    public int minY;
    public int minZ;
    public int maxX;
    public int maxY;
    public int maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public BoundingBox3i(BoundingBox3ic other) {
        this(other.minX(), other.minY(), other.minZ(), other.maxX(), other.maxY(), other.maxZ());
    }

    /** The box grown to hold the position, or a one-block box there when there is none yet. */
    public static BoundingBox3i include(BoundingBox3i box, BlockPos pos) {
        if (box == null) return new BoundingBox3i(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
        box.minX = Math.min(box.minX, pos.getX());
        box.minY = Math.min(box.minY, pos.getY());
        box.minZ = Math.min(box.minZ, pos.getZ());
        box.maxX = Math.max(box.maxX, pos.getX());
        box.maxY = Math.max(box.maxY, pos.getY());
        box.maxZ = Math.max(box.maxZ, pos.getZ());
        return box;
    }

    @Override
    public int minX() {
        return minX;
    }

    @Override
    public int minY() {
        return minY;
    }

    @Override
    public int minZ() {
        return minZ;
    }

    @Override
    public int maxX() {
        return maxX;
    }

    @Override
    public int maxY() {
        return maxY;
    }

    @Override
    public int maxZ() {
        return maxZ;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoundingBox3i box && box.minX == minX && box.minY == minY && box.minZ == minZ
                && box.maxX == maxX && box.maxY == maxY && box.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return ((((minX * 31 + minY) * 31 + minZ) * 31 + maxX) * 31 + maxY) * 31 + maxZ;
    }

    @Override
    public String toString() {
        return "(" + minX + "," + minY + "," + minZ + ")-(" + maxX + "," + maxY + "," + maxZ + ")";
    }
}
