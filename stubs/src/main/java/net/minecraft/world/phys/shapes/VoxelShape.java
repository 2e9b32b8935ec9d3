// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape kept as the boxes it is made of, in block-local coordinates. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Returns the one unmodifiable list the shape keeps, unlike Minecraft, which builds a new
     * modifiable list on each call.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }
}
