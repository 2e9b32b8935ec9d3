// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage;

import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

/** A ship that is in holding storage rather than loaded: where it is stored and what. */
public record HoldingSubLevel(GlobalSavedSubLevelPointer pointer, SubLevelData data) {
}
