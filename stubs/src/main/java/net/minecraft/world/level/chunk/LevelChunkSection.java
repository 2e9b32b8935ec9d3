// Stand-in for Minecraft, written from how vsie calls it; not the real code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    /**
     * Only non-air blocks are counted; Minecraft's section also counts randomly ticking blocks and
     * fluids.
     */
    private int nonEmptyBlockCount;

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState previous = states.getAndSet(x, y, z, state);
        if (!previous.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return previous;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }
}
