// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

/** Told about a server container's sub-levels; see {@link ServerSubLevelContainer#addObserver}. */
public interface SubLevelObserver {
    /** A sub-level left the container; for UNLOADED it is already in holding storage. */
    default void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
    }

    /** Once per server tick, after the bodies moved. */
    default void tick(SubLevelContainer container) {
    }
}
