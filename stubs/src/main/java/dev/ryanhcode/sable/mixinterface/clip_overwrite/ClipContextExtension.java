// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.Predicate;

/** What ClipContext carries for Sable's clipping: which sub-levels to skip and whether to skip the world. */
public interface ClipContextExtension {
    /** Sub-levels the predicate accepts are skipped by the clip; null skips none. */
    void sable$setSubLevelIgnoring(Predicate<SubLevel> ignoring);

    Predicate<SubLevel> sable$getSubLevelIgnoring();

    /** When set, the clip only looks at sub-levels, not at the level's own blocks. */
    void sable$setIgnoreMainLevel(boolean ignore);

    boolean sable$isIgnoreMainLevel();
}
