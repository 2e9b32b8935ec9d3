// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import java.util.UUID;
import net.minecraft.world.level.Level;

/**
 * A ship: the blocks of a {@link Plot} in its level, shown in the world through a {@link Pose3d}.
 * The server and client views of one ship share its unique id.
 */
public abstract class SubLevel {
    private final UUID uniqueId;
    private final Plot plot;
    private final Pose3d logicalPose = new Pose3d();
    private String name;
    private boolean removed;

    protected SubLevel(UUID uniqueId, Plot plot) {
        this.uniqueId = uniqueId;
        this.plot = plot;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** The current pose; always the same object, changed in place. */
    public Pose3d logicalPose() {
        return logicalPose;
    }

    public Plot getPlot() {
        return plot;
    }

    public abstract Level getLevel();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Set by the container that drops the sub-level. */
    public void markRemoved() {
        removed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + uniqueId + ", " + name + "}";
    }
}
