// Stand-in for Create, written from how vsie calls it; not the real code.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** What the hose pulley's draining and filling share: the level and a search through connected cells. */
public abstract class FluidManipulationBehaviour extends BlockEntityBehaviour {
    /**
     * Fixed here; Create reads the hose pulley's range from its config.
     */
    protected static final int SEARCH_RANGE = 16;

    protected FluidManipulationBehaviour(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    public Level getWorld() {
        return blockEntity.getLevel();
    }

    /** Visits, nearest first, the cells within range of root reached through cells that pass. */
    protected void search(BlockPos root, Predicate<BlockPos> passes, Consumer<BlockPosEntry> visitor) {
        Set<BlockPos> seen = new HashSet<>(List.of(root));
        ArrayDeque<BlockPosEntry> frontier = new ArrayDeque<>(List.of(new BlockPosEntry(root, 0)));
        while (!frontier.isEmpty()) {
            BlockPosEntry entry = frontier.poll();
            if (!passes.test(entry.pos())) continue;
            visitor.accept(entry);
            for (Direction direction : Direction.values()) {
                BlockPos next = entry.pos().relative(direction);
                if (next.distManhattan(root) <= SEARCH_RANGE && seen.add(next)) frontier.add(new BlockPosEntry(next, entry.distance() + 1));
            }
        }
    }

    public record BlockPosEntry(BlockPos pos, int distance) {
    }
}
