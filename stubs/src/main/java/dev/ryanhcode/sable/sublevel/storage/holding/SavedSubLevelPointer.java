// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage.holding;

/** A ship's place within its region: data file number and slot, packed into one int as storage << 16 | slot. */
public record SavedSubLevelPointer(short storageIndex, short subLevelIndex) {
    public static SavedSubLevelPointer unpack(int packed) {
        return new SavedSubLevelPointer((short) (packed >>> 16), (short) packed);
    }

    public int pack() {
        return storageIndex << 16 | subLevelIndex & 0xFFFF;
    }
}
