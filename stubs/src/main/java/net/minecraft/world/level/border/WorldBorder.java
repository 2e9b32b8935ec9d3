// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The default border: 29,999,984 blocks out from the centre on x and z. */
public class WorldBorder {
    private static final double HALF_SIZE = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5) < HALF_SIZE && Math.abs(pos.getZ() + 0.5) < HALF_SIZE;
    }
}
