/*
 * Stores a linked block position as a three-int offset from its owner, and turns it back into a
 * position from the owner's current spot. The caller must pass the owner's position as origin in
 * both write and read.
 */
package com.mibelia.vsie.foundation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * Saves a linked position as an offset from the block that owns the link, so the link still
 * points at the same neighbour after a ship or blueprint moves both blocks.
 */
public final class RelativeBlockPosNbt {
    private RelativeBlockPosNbt() {
    }

    /**
     * Writes nothing for a null position or BlockPos.ZERO, the unlinked default, so a later read finds the key absent
     * and reads the default back wherever the blocks have moved.
     */
    public static void write(CompoundTag tag, String key, BlockPos origin, @Nullable BlockPos value) {
        if (value == null || value.equals(BlockPos.ZERO)) return;
        // With origin (10, 64, 10) and value (12, 63, 10) the stored array is [2, -1, 0].
        tag.putIntArray(key, new int[] {value.getX() - origin.getX(), value.getY() - origin.getY(), value.getZ() - origin.getZ()});
    }

    /**
     * An absent or malformed key reads as null when nullable is set, and as BlockPos.ZERO, the
     * unlinked default, otherwise.
     */
    @Nullable
    public static BlockPos read(CompoundTag tag, String key, BlockPos origin, boolean nullable) {
        // A key with a different tag type is treated the same as a missing key.
        int[] offset = tag.contains(key, Tag.TAG_INT_ARRAY) ? tag.getIntArray(key) : new int[0];
        // Any array that isn't exactly three ints counts as malformed.
        if (offset.length != 3) return nullable ? null : BlockPos.ZERO;
        // After a move to origin (110, 64, 10), the stored [2, -1, 0] reads back as (112, 63, 10).
        return origin.offset(offset[0], offset[1], offset[2]);
    }
}
