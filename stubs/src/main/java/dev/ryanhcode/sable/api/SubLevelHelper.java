// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;

/** Looks up sub-levels by plot position, on either side. */
public final class SubLevelHelper {
    /** The sub-level whose plot holds the block position, or null for the plain world. */
    public SubLevel getContaining(Level level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : container.getContaining(pos);
    }

    /** The sub-level whose plot holds the point, or null for the plain world. */
    public SubLevel getContaining(Level level, Position position) {
        return getContaining(level, BlockPos.containing(position));
    }
}
