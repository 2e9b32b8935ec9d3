// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.physics.config.block_properties;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Physical properties of blocks as the sub-level bodies see them. */
public final class PhysicsBlockPropertyHelper {
    /** Mass of a full block. */
    public static final double DENSITY = 1.0;

    private PhysicsBlockPropertyHelper() {
    }

    /**
     * Mass of the block at pos: {@link #DENSITY} times the volume of its collision shape, so a full
     * block weighs 1.0, a slab 0.5, and air or a block without collision nothing.
     */
    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.isAir()) return 0.0;
        double volume = 0.0;
        for (AABB box : state.getCollisionShape(level, pos).toAabbs()) {
            volume += box.getXsize() * box.getYsize() * box.getZsize();
        }
        return DENSITY * volume;
    }
}
