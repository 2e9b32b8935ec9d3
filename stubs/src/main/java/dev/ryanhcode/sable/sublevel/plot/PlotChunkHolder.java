// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** One chunk of a plot, by position; the chunk itself is looked up when asked for. */
public final class PlotChunkHolder {
    private final Level level;
    private final ChunkPos pos;

    public PlotChunkHolder(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The chunk while the level has it loaded, otherwise null. */
    public LevelChunk getChunk() {
        return level.hasChunk(pos.x, pos.z) ? level.getChunk(pos.x, pos.z) : null;
    }
}
