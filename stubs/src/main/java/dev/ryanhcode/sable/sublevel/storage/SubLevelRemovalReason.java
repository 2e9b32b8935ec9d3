// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    /** The ship is gone for good. */
    REMOVED,
    /** The ship was written to holding storage and can be loaded again. */
    UNLOADED
}
