/*
 * Keeps one cache per server level of coarse per-chunk collision snapshots, so flights can be
 * traced through chunks that are not loaded. A loaded chunk touched by a trace or a block change
 * is copied on the server thread into a TerrainSnapshotInput and queued; one background thread
 * drains the queue into CollisionSnapshots. clip combines an exact vanilla clip over loaded chunks
 * with a coarse trace over snapshots, and throws PendingRead instead of answering from a build
 * still in progress. The snapshots, builds, building and draining fields are guarded by the
 * cache's own monitor, and the CACHES map by its own lock.
 */
package com.mibelia.vsie.foundation.projectile;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Per-level coarse collision of chunk columns, so that flights can be traced through chunks that
 * are not loaded. A chunk's snapshot is copied on the server thread while the chunk is loaded, built
 * off-thread, and kept (least recently used first out) after the chunk unloads. Loaded chunks are
 * always clipped exactly; snapshots only answer for unloaded ones.
 */
public final class TerrainCollisionCache {
    /**
     * Weak keys let a level's cache go once nothing else holds the level; every access goes
     * through synchronized (CACHES).
     */
    private static final Map<ServerLevel, TerrainCollisionCache> CACHES = new WeakHashMap<>();
    /**
     * A single daemon thread runs every level's builds one after another and never keeps the JVM
     * from exiting.
     */
    private static final ExecutorService BUILDER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "AeroIE terrain collision cache");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The bound passed to each level's build queue; when offer rejects an entry, refresh neither
     * stores nor schedules anything.
     */
    private static final int QUEUE_CAPACITY = 1024;

    /**
     * Built snapshots by packed chunk key, which remain available after the chunk unloads.
     */
    private final CollisionSnapshotCache<Long> snapshots = new CollisionSnapshotCache<>();
    /**
     * Copied inputs by chunk key waiting for the builder; peek shows whether a chunk is queued.
     */
    private final CoalescingWorkQueue<Long, TerrainSnapshotInput> builds = new CoalescingWorkQueue<>(QUEUE_CAPACITY);
    /** Chunks taken off the queue whose snapshot is being built right now. */
    private final Set<Long> building = new HashSet<>();
    /** Server-thread only: masks per state, shared by every copy. */
    private final Map<BlockState, Byte> knownMasks = new HashMap<>();
    /**
     * Chunk keys changed while a batch is open, collected so each one is refreshed once.
     */
    private final Set<Long> batchedChanges = new HashSet<>();
    /**
     * Batches may nest; only the outermost close flushes batchedChanges.
     */
    private int batchDepth;
    /**
     * True from the moment a drain is submitted until it finds the queue empty, so at most one
     * drain task runs per cache.
     */
    private boolean draining;

    private TerrainCollisionCache() {
    }

    /**
     * Creates the cache on first use.
     */
    public static TerrainCollisionCache get(ServerLevel level) {
        synchronized (CACHES) {
            return CACHES.computeIfAbsent(level, key -> new TerrainCollisionCache());
        }
    }

    /**
     * Never creates a cache, so block changes in a level that has never been traced cost nothing.
     */
    private static TerrainCollisionCache existing(ServerLevel level) {
        synchronized (CACHES) {
            return CACHES.get(level);
        }
    }

    /** A block changed: a chunk that has a snapshot gets a new one, once per batch when edits are batched. */
    public static void changed(ServerLevel level, BlockPos pos) {
        TerrainCollisionCache cache = existing(level);
        if (cache == null) return;
        // The arithmetic shift floors, so block x = -1 falls in chunk -1, not chunk 0.
        long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        if (cache.batchDepth > 0) cache.batchedChanges.add(key);
        else cache.refreshKnown(level, key);
    }

    /**
     * Every batch must be closed, for example with try-with-resources, or batchDepth stays above
     * zero and changes are held back for good.
     */
    public static EditBatch batchEdits(ServerLevel level) {
        TerrainCollisionCache cache = get(level);
        cache.batchDepth++;
        return new EditBatch(cache, level);
    }

    /**
     * Each cache is locked while it is read, so its counts are consistent; pending builds count
     * both queued and in-progress chunks.
     */
    public static Object diagnosticState(MinecraftServer server) {
        int levels = 0;
        int chunks = 0;
        long bytes = 0;
        int queued = 0;
        for (ServerLevel level : server.getAllLevels()) {
            TerrainCollisionCache cache = existing(level);
            if (cache == null) continue;
            synchronized (cache) {
                levels++;
                chunks += cache.snapshots.size();
                bytes += cache.snapshots.bytes();
                queued += cache.builds.size() + cache.building.size();
            }
        }
        return "levels=" + levels + " snapshots=" + chunks + " bytes=" + bytes + " pendingBuilds=" + queued;
    }

    /**
     * Exact against loaded terrain (ships are not looked at), coarse against the snapshots of
     * unloaded chunks; a hit in an unloaded chunk is at the entry of its 4-block cell. Throws
     * PendingRead while an unloaded chunk on the way still has its snapshot being built.
     */
    public BlockHitResult clip(ServerLevel level, Vec3 from, Vec3 to) {
        // Collision shapes only, with fluids ignored and no entity context.
        ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity) null);
        ((ClipContextExtension) context).sable$setSubLevelIgnoring(subLevel -> true);
        // The vanilla clip handles the loaded chunks exactly.
        BlockHitResult exact = level.clip(context);
        // The coarse trace stops at the exact hit, so an unloaded cell beyond it cannot take its
        // place.
        Vec3 end = exact.getType() == HitResult.Type.MISS ? to : exact.getLocation();
        // Loaded chunks return null from unloadedSnapshot and so count as empty here, which leaves
        // them to the exact clip.
        CollisionRay.Hit coarse = CollisionRay.trace(from.x, from.y, from.z, end.x, end.y, end.z, (x, y, z) -> {
            CollisionSnapshot snapshot = unloadedSnapshot(level, x >> 4, z >> 4, true);
            return snapshot != null && snapshot.solidAt(x, y, z);
        });
        // A coarse hit lies before the exact one by construction, so it wins whenever there is
        // one.
        return coarse == null ? exact : hit(from, end, coarse);
    }

    /** Makes sure every loaded chunk the line crosses has a current snapshot (built in the background). */
    public void prepareCbcLine(ServerLevel level, Vec3 from, Vec3 to) {
        // The predicate always returns false, so the trace walks the whole line just for the
        // refresh side effect.
        CollisionRay.trace(from.x, from.y, from.z, to.x, to.y, to.z, (x, y, z) -> {
            LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
            if (chunk != null) refresh(level, chunk, false);
            return false;
        });
    }

    /**
     * The first cell along the line, in an unloaded chunk, whose snapshot holds solid or fluid
     * blocks; its block position lies in the chunk that must be loaded to clip it exactly.
     */
    public BlockHitResult clipCbcUnloaded(ServerLevel level, Vec3 from, Vec3 to) {
        // It passes false, so it never throws PendingRead and answers from whatever snapshot is
        // stored, or none.
        CollisionRay.Hit hit = CollisionRay.trace(from.x, from.y, from.z, to.x, to.y, to.z, (x, y, z) -> {
            CollisionSnapshot snapshot = unloadedSnapshot(level, x >> 4, z >> 4, false);
            return snapshot != null && snapshot.cbcCandidateAt(x, y, z);
        });
        // On a miss, the direction is the one nearest the travel direction and the block is the
        // one containing the end point.
        return hit == null ? BlockHitResult.miss(to, Direction.getNearest(to.x - from.x, to.y - from.y, to.z - from.z), BlockPos.containing(to))
                : hit(from, to, hit);
    }

    private static BlockHitResult hit(Vec3 from, Vec3 to, CollisionRay.Hit hit) {
        // The hit's fraction is measured along from→to, so callers must pass the same endpoints
        // that were traced.
        Vec3 location = from.add(to.subtract(from).scale(hit.fraction()));
        // Axis index 0, 1, 2 maps to X, Y, Z, and a positive normal picks the positive direction
        // on that axis.
        Direction face = Direction.fromAxisAndDirection(Direction.Axis.values()[hit.axis()], hit.normal() > 0);
        return new BlockHitResult(location, face, new BlockPos(hit.x(), hit.y(), hit.z()), hit.inside());
    }

    /**
     * The snapshot of an unloaded chunk, or null for a loaded chunk (which is clipped exactly and
     * gets its snapshot refreshed here) and for an unloaded chunk never seen loaded.
     */
    private CollisionSnapshot unloadedSnapshot(ServerLevel level, int chunkX, int chunkZ, boolean waitForBuild) {
        // getChunkNow returns only a chunk that is already loaded and never loads one.
        LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (chunk != null) {
            refresh(level, chunk, false);
            return null;
        }
        synchronized (this) {
            // Throwing here keeps a trace from answering from an older snapshot or from no
            // snapshot while a newer one is on its way.
            if (waitForBuild && (builds.peek(key) != null || building.contains(key))) throw new PendingRead();
            return snapshots.get(key);
        }
    }

    /**
     * Refreshes only chunks the cache already tracks, and only while they are loaded.
     */
    private void refreshKnown(ServerLevel level, long key) {
        boolean known;
        synchronized (this) {
            // The lock is released before refresh runs, because refresh takes it again itself and
            // the chunk copy should not hold it.
            known = snapshots.contains(key) || builds.peek(key) != null || building.contains(key);
        }
        LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
        if (known && chunk != null) refresh(level, chunk, true);
    }

    /** Queues a snapshot of the loaded chunk when it has none yet, or always when forced by a change. */
    private void refresh(ServerLevel level, LevelChunk chunk, boolean force) {
        long key = chunk.getPos().toLong();
        synchronized (this) {
            // Without force, a chunk that is stored, queued or being built is left alone.
            if (!force && (snapshots.contains(key) || builds.peek(key) != null || building.contains(key))) return;
        }
        // The copy is made on the calling thread, which must be the server thread, since it reads
        // live chunk data and the shared knownMasks.
        TerrainSnapshotInput input = TerrainSnapshotInput.copy(level, chunk, level, knownMasks);
        if (input == null) {
            // A dynamic-shape block rules out a copy, so every cell of the column counts as solid.
            long[] all = new long[CollisionSnapshot.wordCount(level.getHeight())];
            // Every bit is set, which marks every cell of the column.
            Arrays.fill(all, -1L);
            synchronized (this) {
                // Stored straight away with no build, so no trace waits on this chunk; the second
                // array is a clone so the two bit sets are separate objects.
                snapshots.put(key, new CollisionSnapshot(level.getMinBuildHeight(), level.getHeight(), all, all.clone()));
            }
            return;
        }
        synchronized (this) {
            // If a drain is already running it will poll this entry later: draining is cleared
            // only under the same lock once the queue is found empty, so every queued entry is
            // either picked up or starts a new drain.
            if (!builds.offer(key, input) || draining) return;
            draining = true;
        }
        BUILDER.execute(this::drain);
    }

    private void drain() {
        while (true) {
            Map.Entry<Long, TerrainSnapshotInput> next;
            synchronized (this) {
                // The entry leaves the queue and joins building under one lock, so a concurrent
                // clip always sees the chunk as pending and never finds it in neither place.
                next = builds.poll();
                if (next == null) {
                    draining = false;
                    return;
                }
                building.add(next.getKey());
            }
            // The build runs outside the lock, so traces and refreshes are not blocked while it
            // works.
            CollisionSnapshot snapshot = next.getValue().build();
            synchronized (this) {
                // The chunk leaves building and its snapshot is stored in one step, so readers
                // switch straight from pending to built.
                building.remove(next.getKey());
                snapshots.put(next.getKey(), snapshot);
            }
        }
    }

    /** Holds back snapshot refreshes for the level until closed; then each changed chunk is refreshed once. */
    public static final class EditBatch implements AutoCloseable {
        private final TerrainCollisionCache cache;
        private final ServerLevel level;
        private boolean closed;

        private EditBatch(TerrainCollisionCache cache, ServerLevel level) {
            this.cache = cache;
            this.level = level;
        }

        @Override
        public void close() {
            // A second close has no effect, so the depth is lowered only once per batch.
            if (closed) return;
            closed = true;
            // Inner batches return here and leave the flush to the outermost one.
            if (--cache.batchDepth > 0) return;
            // The set is copied and cleared before the refreshes run, so changes reported during
            // them start a fresh set.
            Set<Long> changed = new HashSet<>(cache.batchedChanges);
            cache.batchedChanges.clear();
            for (long key : changed) cache.refreshKnown(level, key);
        }
    }

    /** The snapshot a trace needs is still being built; try again on a later tick. */
    public static final class PendingRead extends RuntimeException {
        /**
         * Suppression and the stack trace are turned off, which keeps this exception cheap to
         * throw as a retry signal.
         */
        private PendingRead() {
            super("Terrain collision snapshot is still being built", null, false, false);
        }
    }
}
