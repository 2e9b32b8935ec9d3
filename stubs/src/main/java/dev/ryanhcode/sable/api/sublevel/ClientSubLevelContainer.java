// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The client's sub-levels: a mirror of the server ships that the server's tracking system gives
 * the client's player. The host calls {@link #sync} each client tick; the ships' blocks reach the
 * client level through the connection like any others.
 */
public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;
    private final Map<UUID, ClientSubLevel> subLevels = new LinkedHashMap<>();
    private final Map<Integer, ClientSubLevel> byCell = new HashMap<>();

    public ClientSubLevelContainer(ClientLevel level) {
        this.level = level;
    }

    @Override
    public Collection<ClientSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    @Override
    protected ClientSubLevel getInCell(int cell) {
        return byCell.get(cell);
    }

    /**
     * Mirrors the ships of the server container (of this level's dimension) that its tracking
     * system gave the player at its last tick: adds new ones, copies pose, plot bounds and name, and
     * marks removed and drops the ones no longer given.
     */
    public void sync(ServerSubLevelContainer source, UUID player) {
        Set<UUID> given = source.getTrackingSystem().getTrackedSubLevels(player);
        for (ServerSubLevel server : source.getAllSubLevels()) {
            if (!given.contains(server.getUniqueId())) continue;
            ClientSubLevel client = subLevels.get(server.getUniqueId());
            if (client != null && client.getPlot().getCell() != server.getPlot().getCell()) {
                drop(client);
                client = null;
            }
            if (client == null) {
                client = new ClientSubLevel(level, server.getUniqueId(), new Plot(level, server.getPlot().getCell()));
                subLevels.put(client.getUniqueId(), client);
                byCell.put(client.getPlot().getCell(), client);
            }
            client.logicalPose().set(server.logicalPose());
            client.getPlot().setBoundingBox(server.getPlot().getBoundingBox());
            client.setName(server.getName());
        }
        for (ClientSubLevel client : List.copyOf(subLevels.values())) {
            if (source.getSubLevel(client.getUniqueId()) == null || !given.contains(client.getUniqueId())) drop(client);
        }
    }

    private void drop(ClientSubLevel client) {
        client.markRemoved();
        subLevels.remove(client.getUniqueId());
        byCell.remove(client.getPlot().getCell());
    }
}
