/*
 * Reports whether a sub-level holds a live control seat block entity, and can keep a server
 * sub-level loaded with a command-forced ticket. hasController scans the sub-level's loaded plot
 * chunks and caches the result per game tick in a weak map keyed by sub-level, so removed
 * sub-levels are not kept reachable by the cache.
 */
package com.mibelia.vsie.foundation;

import com.mibelia.vsie.content.controlseat.AbstractControlSeatBlockEntity;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Unit;

public final class ControllerSubLevelPolicy {
    private static final Map<SubLevel, Presence> PRESENCE = new WeakHashMap<>();
    private ControllerSubLevelPolicy() {}

    /**
     * Synchronized because the cache is one static map shared by every caller.
     */
    public static synchronized boolean hasController(SubLevel subLevel) {
        if (subLevel == null || subLevel.isRemoved()) return false;
        long tick = subLevel.getLevel().getGameTime();
        var cached = PRESENCE.get(subLevel);
        // The cached answer is reused only within the same game tick; a later tick triggers a full
        // rescan.
        if (cached != null && cached.tick() == tick) return cached.present();
        boolean present = false;
        search:
        for (PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
            var chunk = holder.getChunk();
            if (chunk == null) continue;
            for (var entity : chunk.getBlockEntities().values()) {
                // The labelled break stops both loops at the first live seat, since one is enough.
                if (!entity.isRemoved() && entity instanceof AbstractControlSeatBlockEntity) { present = true; break search; }
            }
        }
        PRESENCE.put(subLevel, new Presence(tick, present));
        return present;
    }

    public static void ensureForceLoaded(ServerSubLevel subLevel) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(subLevel.getLevel());
        // Does nothing when the level has no sub-level container or the sub-level is already
        // removed.
        if (container == null || subLevel.isRemoved()) return;
        container.addForceLoadTicket(subLevel, SubLevelLoadingTicketType.COMMAND_FORCED, Unit.INSTANCE);
    }

    private record Presence(long tick, boolean present) {}
}
