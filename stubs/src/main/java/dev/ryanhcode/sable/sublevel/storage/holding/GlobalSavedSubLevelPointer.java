// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage.holding;

import net.minecraft.world.level.ChunkPos;

/**
 * A stored ship: the world chunk it is held under, the data file of that chunk's region
 * ({@code r.X.Z.<storageIndex>.slvls}) and its slot in that file.
 */
public record GlobalSavedSubLevelPointer(ChunkPos chunkPos, short storageIndex, short subLevelIndex) {
    public SavedSubLevelPointer local() {
        return new SavedSubLevelPointer(storageIndex, subLevelIndex);
    }
}
