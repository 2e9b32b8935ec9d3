// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block's state and block-entity data at one moment, which can be put back. */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag blockEntity;

    private BlockSnapshot(Level level, BlockPos pos, BlockState state, CompoundTag blockEntity) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.blockEntity = blockEntity;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        // The dimension key is ignored, and the accessor must be a Level or a ClassCastException
        // follows; NeoForge keeps both and takes any LevelAccessor.
        Level at = (Level) level;
        BlockEntity blockEntity = at.getBlockEntity(pos);
        return new BlockSnapshot(at, pos.immutable(), at.getBlockState(pos), blockEntity == null ? null : blockEntity.saveWithFullMetadata(at.registryAccess()));
    }

    /** Puts the state back, and the block entity's data if it had one. */
    public boolean restore(int flags) {
        level.setBlock(pos, state, flags);
        BlockEntity current = level.getBlockEntity(pos);
        if (blockEntity != null && current != null) current.loadWithComponents(blockEntity, level.registryAccess());
        return true;
    }
}
