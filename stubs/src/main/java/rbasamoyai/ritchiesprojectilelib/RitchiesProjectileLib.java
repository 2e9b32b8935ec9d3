// Stand-in for Ritchie's Projectile Lib, written from how vsie calls it; not the real code.
package rbasamoyai.ritchiesprojectilelib;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Keeps the chunks ahead of fast projectiles loaded: a queued chunk is forced for TICKET_TICKS
 * game ticks, then released at the end of a level tick (listener added by init()).
 */
public final class RitchiesProjectileLib {
    public static final int TICKET_TICKS = 5;
    /** Per level: chunk key to the game time its ticket ends. */
    private static final Map<ServerLevel, Long2LongMap> TICKETS = new WeakHashMap<>();
    private static boolean initialised;

    private RitchiesProjectileLib() {}

    /** Adds the level-tick listener that releases ended tickets; calling it again does nothing. */
    public static void init() {
        if (initialised) return;
        initialised = true;
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            if (event.getLevel() instanceof ServerLevel level) releaseExpired(level);
        });
    }

    /**
     * Forces the chunk now and holds it for TICKET_TICKS; queuing a chunk already held renews
     * its ticket. A chunk someone else has forced is left to them.
     */
    public static void queueForceLoad(ServerLevel level, int chunkX, int chunkZ) {
        Long2LongMap tickets = tickets(level);
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (tickets.containsKey(key) || level.setChunkForced(chunkX, chunkZ, true)) {
            tickets.put(key, level.getGameTime() + TICKET_TICKS);
        }
    }

    /** Unforces the chunks whose tickets have ended. */
    public static void releaseExpired(ServerLevel level) {
        Long2LongMap tickets = TICKETS.get(level);
        if (tickets == null) return;
        long now = level.getGameTime();
        tickets.long2LongEntrySet().removeIf(entry -> {
            if (entry.getLongValue() > now) return false;
            ChunkPos pos = new ChunkPos(entry.getLongKey());
            level.setChunkForced(pos.x, pos.z, false);
            return true;
        });
    }

    /** The chunk keys (ChunkPos.asLong) this library holds forced in the level. */
    public static LongSet heldChunks(ServerLevel level) {
        Long2LongMap tickets = TICKETS.get(level);
        return tickets == null ? new LongOpenHashSet() : new LongOpenHashSet(tickets.keySet());
    }

    private static Long2LongMap tickets(ServerLevel level) {
        return TICKETS.computeIfAbsent(level, key -> new Long2LongOpenHashMap());
    }
}
