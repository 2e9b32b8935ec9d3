// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The block region of a sub-level: a square cell of {@link #CELL_CHUNKS} x {@link #CELL_CHUNKS}
 * chunks in its own level, on a grid that starts at block x = 20,000,000, z = 0 and runs
 * {@link #ROW_CELLS} cells along x before starting the next row further along z. Cell i has its
 * minimum chunk at (ORIGIN_CHUNK_X + (i % ROW_CELLS) * CELL_CHUNKS, (i / ROW_CELLS) * CELL_CHUNKS).
 * The plot's blocks keep their y.
 */
public final class Plot {
    public static final int ORIGIN_CHUNK_X = 20_000_000 >> 4;
    public static final int CELL_CHUNKS = 64;
    public static final int ROW_CELLS = 64;

    private final Level level;
    private final int cell;
    private final ChunkPos chunkMin;
    private BoundingBox3i boundingBox;

    public Plot(Level level, int cell) {
        this.level = level;
        this.cell = cell;
        this.chunkMin = new ChunkPos(ORIGIN_CHUNK_X + cell % ROW_CELLS * CELL_CHUNKS, cell / ROW_CELLS * CELL_CHUNKS);
    }

    /** The cell holding this block position, or -1 when it lies outside the plot grid. */
    public static int cellAt(int blockX, int blockZ) {
        int chunkX = (blockX >> 4) - ORIGIN_CHUNK_X;
        int chunkZ = blockZ >> 4;
        if (chunkX < 0 || chunkZ < 0 || chunkX >= ROW_CELLS * CELL_CHUNKS) return -1;
        return chunkZ / CELL_CHUNKS * ROW_CELLS + chunkX / CELL_CHUNKS;
    }

    public int getCell() {
        return cell;
    }

    public ChunkPos getChunkMin() {
        return chunkMin;
    }

    /** The cell's lowest block corner (y = 0). */
    public BlockPos getOrigin() {
        return chunkMin.getWorldPosition();
    }

    /** The cell's middle block column (y = 0). */
    public BlockPos getCenter() {
        return getOrigin().offset(CELL_CHUNKS * 8, 0, CELL_CHUNKS * 8);
    }

    public boolean contains(BlockPos pos) {
        return cellAt(pos.getX(), pos.getZ()) == cell;
    }

    /** Blocks the plot holds, inclusive; null while it holds none. */
    public BoundingBox3ic getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox3ic box) {
        this.boundingBox = box == null ? null : new BoundingBox3i(box);
    }

    /** The loaded chunk at these coordinates relative to {@link #getChunkMin()}, or null. */
    public LevelChunk getChunk(ChunkPos local) {
        if (local.x < 0 || local.z < 0 || local.x >= CELL_CHUNKS || local.z >= CELL_CHUNKS) return null;
        int x = chunkMin.x + local.x;
        int z = chunkMin.z + local.z;
        return level.hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    /** A holder for every chunk of this plot that its level has loaded. */
    public Iterable<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> holders = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            ChunkPos pos = chunk.getPos();
            if (pos.x >= chunkMin.x && pos.x < chunkMin.x + CELL_CHUNKS && pos.z >= chunkMin.z && pos.z < chunkMin.z + CELL_CHUNKS) {
                holders.add(new PlotChunkHolder(level, pos));
            }
        }
        return holders;
    }
}
