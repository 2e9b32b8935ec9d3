// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

/**
 * A stored ship as read back: its world-space bounds, its pose (rotation point relative to the
 * plot cell's origin), its id and the whole stored tag.
 */
public record SubLevelData(BoundingBox3d bounds, Pose3d pose, UUID uuid, CompoundTag fullTag) {
}
