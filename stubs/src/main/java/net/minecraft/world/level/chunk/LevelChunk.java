// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of sections from the level's bottom to its top, and its block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    private int sectionIndex(int y) {
        return (y - level.getMinBuildHeight()) >> 4;
    }

    public BlockState getBlockState(BlockPos pos) {
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[index].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Stores the state and returns the one it replaced, or null when nothing changed. A changed
     * block is told it was removed and the new one that it was placed; a block entity is made for
     * an entity block.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // Heightmaps, light and the unsaved flag stay untouched here, whereas Minecraft's chunk
        // updates all three on each change.
        int index = sectionIndex(pos.getY());
        if (index < 0 || index >= sections.length) return null;
        BlockState old = sections[index].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        BlockPos at = pos.immutable();
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (!level.isClientSide) old.getBlock().onRemove(old, level, at, state, isMoving);
        else if (blockChanged && old.hasBlockEntity()) removeBlockEntity(at);
        if (!level.isClientSide) state.getBlock().onPlace(state, level, at, old, isMoving);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(at);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) setBlockEntity(created);
            } else existing.setBlockState(state);
        }
        return old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    /** The block entity here; an entity block that has none yet gets it made now. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity found = blockEntities.get(pos);
        if (found == null && getBlockState(pos).getBlock() instanceof EntityBlock block) {
            found = block.newBlockEntity(pos.immutable(), getBlockState(pos));
            if (found != null) setBlockEntity(found);
        }
        return found;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // Stored even when the block at its position has no block entity; Minecraft's chunk
        // ignores the entity in that case.
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        level.blockEntityAdded(blockEntity);
        if (previous != blockEntity) blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }
}
