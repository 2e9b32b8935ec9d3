// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The sub-levels of one level. A server level has a {@link ServerSubLevelContainer}, a client level
 * a {@link ClientSubLevelContainer}; each is made on first use. When a server starts, the held
 * ships that kept tickets are loaded; when it stops, its ships go to holding storage, then the
 * containers of its levels and all client containers are dropped.
 */
public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ServerStartingEvent.class, event -> {
            for (ServerLevel level : event.getServer().getAllLevels()) getContainer(level).loadTicketed();
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ServerStoppingEvent.class, event -> {
            for (ServerLevel level : event.getServer().getAllLevels()) {
                if (CONTAINERS.get(level) instanceof ServerSubLevelContainer container) container.holdAll();
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ServerStoppedEvent.class, event -> {
            synchronized (CONTAINERS) {
                CONTAINERS.keySet().removeIf(level -> level.isClientSide()
                        || level instanceof ServerLevel server && server.getServer() == event.getServer());
            }
        });
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) getContainer((Level) level);
    }

    /** The level's container, or null for a level that is neither a server nor a client level. */
    public static SubLevelContainer getContainer(Level level) {
        if (level == null) return null;
        synchronized (CONTAINERS) {
            SubLevelContainer container = CONTAINERS.get(level);
            if (container == null) {
                if (level instanceof ServerLevel server) container = new ServerSubLevelContainer(server);
                else if (level instanceof ClientLevel client) container = new ClientSubLevelContainer(client);
                else return null;
                CONTAINERS.put(level, container);
            }
            return container;
        }
    }

    public abstract Collection<? extends SubLevel> getAllSubLevels();

    /** The sub-level owning this plot cell, or null. */
    protected abstract SubLevel getInCell(int cell);

    /** The sub-level whose plot holds the position, or null. */
    public SubLevel getContaining(BlockPos pos) {
        int cell = Plot.cellAt(pos.getX(), pos.getZ());
        return cell < 0 ? null : getInCell(cell);
    }
}
