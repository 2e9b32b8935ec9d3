// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.companion.math;

/** A box of whole blocks; min and max are both inclusive block coordinates. */
public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();

    /** Number of blocks in the box: one block gives 1, an inverted box 0 or less. */
    default long volume() {
        return (long) (maxX() - minX() + 1) * (maxY() - minY() + 1) * (maxZ() - minZ() + 1);
    }
}
