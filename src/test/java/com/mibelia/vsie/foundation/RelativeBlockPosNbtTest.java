package com.mibelia.vsie.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class RelativeBlockPosNbtTest {
    @Test
    void linkSavedRelativeToItsBlockFollowsTheBlockWhenItMoves() {
        CompoundTag tag = new CompoundTag();
        RelativeBlockPosNbt.write(tag, "Link", new BlockPos(10, 64, -3), new BlockPos(12, 60, -8));
        BlockPos moved = new BlockPos(20_000_100, 70, 515);
        assertEquals(moved.offset(2, -4, -5), RelativeBlockPosNbt.read(tag, "Link", moved, true));
    }

    @Test
    void absentLinkReadsAsNullOnlyWhenNullable() {
        CompoundTag tag = new CompoundTag();
        RelativeBlockPosNbt.write(tag, "Link", BlockPos.ZERO, null);
        assertFalse(tag.contains("Link"));
        assertNull(RelativeBlockPosNbt.read(tag, "Link", new BlockPos(1, 2, 3), true));
        assertEquals(BlockPos.ZERO, RelativeBlockPosNbt.read(tag, "Link", new BlockPos(1, 2, 3), false));
    }
}
