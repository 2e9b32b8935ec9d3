// Stand-in for NeoForge, written from how vsie calls it; not the real code.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

/** Block changes that listeners (protection mods) may cancel; no stand-in listener reads their details. */
public abstract class BlockEvent extends Event {
    /** A player is about to break a block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        /**
         * All arguments are discarded here; NeoForge's event keeps the level, position, state and
         * player.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
        }
    }

    /** An entity placed a block (already in the level); cancelling has the placer undo it. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(BlockSnapshot snapshot, Entity entity) {
        }
    }
}
