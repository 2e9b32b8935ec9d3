// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.physics.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** How the physics voxelizer classifies a block. */
public final class VoxelNeighborhoodState {
    private VoxelNeighborhoodState() {
    }

    /** A block is solid when it has a collision shape. */
    public static boolean isSolid(BlockGetter level, BlockPos pos, BlockState state) {
        return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
    }
}
