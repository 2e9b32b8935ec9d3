/*
 * Keeps, per server level, a saved map from ship id to its last known center, heading and storage
 * pointer, so targets can be found among sub-levels even while they are unloaded. get() creates or
 * loads the index and attaches it as an observer of the level's sub-level container, which starts
 * a background scan through EnemyTargetArchiveReader. refresh(), run from get() and from each
 * container tick, merges that scan, recaptures loaded ships and expires leases. resolve() returns
 * a loaded ship or reloads one by pointer, and touch() keeps it force-loaded while resolve() keeps
 * being called. Removal callbacks update or drop entries.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import com.mibelia.vsie.foundation.ServerShipUtils;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Saved index of Sable sub-levels usable as enemy targets.
 *
 * It stores the position, heading and storage pointer of each ship so that
 * unloaded ships can be reloaded on demand; resolved ships are kept loaded
 * with a short-lived force-load ticket.
 */
public final class EnemyTargetIndex extends SavedData implements SubLevelObserver {

    /**
     * pointer is null when no storage location is known; save() then omits the Chunk, Storage and
     * Slot keys, and load() restores it as null.
     */
    public record Entry(UUID id, String name, Vec3 center, Vec3 forward, @Nullable GlobalSavedSubLevelPointer pointer) {}

    private static final SubLevelLoadingTicketType<Unit> TARGET_TICKET = SubLevelLoadingTicketType.create(
        ResourceLocation.fromNamespaceAndPath("vsie", "enemy_target"),
        Codec.unit(Unit.INSTANCE));

    /**
     * The body is empty; calling it only triggers class initialization, which creates
     * TARGET_TICKET.
     */
    public static void registerLoadingTicket() {}

    /**
     * Returns the single index saved for the level under this data name, loaded from disk or
     * created empty, then attaches and refreshes it. Repeated calls within one tick are cheap
     * because refresh() runs at most once per game time.
     */
    public static EnemyTargetIndex get(final ServerLevel level) {
        final var factory = new SavedData.Factory<>(
            () -> new EnemyTargetIndex(level),
            (tag, registries) -> load(level, tag),
            null);
        final var index = level.getDataStorage().computeIfAbsent(factory, "aeroie_enemy_targets");
        index.attach();
        index.refresh();
        return index;
    }

    /** Drops the target ticket from every loaded sub-level once the server has started. */
    public static void clearSavedLeases(final ServerStartedEvent event) {
        // Leases are not written by save(), so no lease in this run would expire a target ticket
        // that outlived a restart; every loaded sub-level has the ticket dropped instead.
        for (final var level : event.getServer().getAllLevels()) {
            final var container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            // Iterates a copy of the collection rather than the live one while tickets are
            // removed.
            for (final var ship : List.copyOf(container.getAllSubLevels())) {
                container.removeForceLoadTicket(ship, TARGET_TICKET, Unit.INSTANCE);
            }
        }
    }

    private final ServerLevel level;
    /**
     * Insertion-ordered by ship id; this is what entries() exposes and save() writes.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();
    /**
     * Game time at which each ship was last touched by resolve(); refresh() releases the ticket
     * once a lease is older than 40 ticks.
     */
    private final Map<UUID, Long> leases = new HashMap<>();
    /**
     * Game time of the last load attempt per id, which limits reloads to one every 20 ticks.
     */
    private final Map<UUID, Long> attempts = new HashMap<>();
    /**
     * Ids updated live while the archive scan is pending; their scanned entries are dropped on
     * merge so older stored data cannot overwrite them.
     */
    private final Set<UUID> changedDuringScan = new HashSet<>();
    private CompletableFuture<List<Entry>> scan;
    private boolean attached;
    /**
     * Starts at Long.MIN_VALUE so the first refresh() always runs.
     */
    private long refreshTick = Long.MIN_VALUE;

    private EnemyTargetIndex(final ServerLevel level) {
        this.level = level;
    }

    private void attach() {
        // If the level has no container yet, attached stays false and the next get() tries again.
        if (this.attached) {
            return;
        }
        final var container = SubLevelContainer.getContainer(this.level);
        if (container == null) {
            return;
        }
        this.attached = true;
        container.addObserver(this);
        // Index the ships already in storage off the server thread; refresh() merges the result.
        final var folder = container.getHoldingChunkMap().getStorage().getFolder();
        this.scan = CompletableFuture.supplyAsync(() -> {
            try {
                return EnemyTargetArchiveReader.scan(folder);
            } catch (final IOException | RuntimeException exception) {
                // Wrapping makes the future complete exceptionally, so refresh() receives the
                // failure as a RuntimeException from join().
                throw new CompletionException(exception);
            }
        }, Util.ioPool());
    }

    private void refresh() {
        final long now = this.level.getGameTime();
        if (this.refreshTick == now) {
            return;
        }
        this.refreshTick = now;

        // Merging waits for completion, so join() never blocks here. A failed scan is logged and
        // discarded like a finished one, so it is not retried.
        if (this.scan != null && this.scan.isDone()) {
            try {
                for (final var entry : this.scan.join()) {
                    if (!this.changedDuringScan.contains(entry.id)) {
                        this.entries.put(entry.id, entry);
                    }
                }
                this.setDirty();
            } catch (final RuntimeException exception) {
                LogUtils.getLogger().warn("Unable to complete read-only enemy target archive index for {}",
                    this.level.dimension().location(), exception);
            }
            this.scan = null;
            this.changedDuringScan.clear();
        }

        final var container = SubLevelContainer.getContainer(this.level);
        if (container == null) {
            return;
        }

        // Refresh loaded ships once a second, or right away while the index is empty.
        if (now % 20L == 0L || this.entries.isEmpty()) {
            for (final var ship : container.getAllSubLevels()) {
                this.capture(ship);
            }
        }

        final var iterator = this.leases.entrySet().iterator();
        while (iterator.hasNext()) {
            final var lease = iterator.next();
            // A lease renewed at tick 100 holds through tick 140 and is released on the first
            // refresh at tick 141 or later.
            if (now - lease.getValue() <= 40L) {
                continue;
            }
            // If the ship is no longer loaded, the lease is dropped without removing a ticket.
            if (container.getSubLevel(lease.getKey()) instanceof final ServerSubLevel ship) {
                container.removeForceLoadTicket(ship, TARGET_TICKET, Unit.INSTANCE);
            }
            iterator.remove();
        }
    }

    public Collection<Entry> entries() {
        return this.entries.values();
    }

    public @Nullable Entry entry(final UUID id) {
        return this.entries.get(id);
    }

    /**
     * Returns a loaded ship directly, otherwise tries to load it from storage by pointer and
     * checks right afterwards. Returns null when there is no container, no entry, no pointer, a
     * retry within 20 ticks, or a load that produced no live ship; in that last case the entry is
     * removed.
     */
    public @Nullable ServerSubLevel resolve(final UUID id) {
        final var container = SubLevelContainer.getContainer(this.level);
        if (container == null) {
            return null;
        }
        if (container.getSubLevel(id) instanceof final ServerSubLevel ship && !ship.isRemoved()) {
            return this.touch(ship);
        }

        final var entry = this.entries.get(id);
        if (entry == null) {
            return null;
        }
        // Prefer the pointer of a ship currently held in storage over the indexed one.
        final var holding = container.getHoldingChunkMap().getHoldingSubLevel(id);
        final var pointer = holding == null ? entry.pointer : holding.pointer();
        if (pointer == null) {
            return null;
        }

        final long now = this.level.getGameTime();
        final var last = this.attempts.get(id);
        // With a last attempt at tick 100, the next attempt is allowed at tick 120.
        if (last != null && now - last < 20L) {
            return null;
        }
        this.attempts.put(id, now);
        container.getHoldingChunkMap().snatchAndLoad(pointer, id);
        if (container.getSubLevel(id) instanceof final ServerSubLevel ship && !ship.isRemoved()) {
            return this.touch(ship);
        }
        this.entries.remove(id);
        this.attempts.remove(id);
        if (this.scan != null) {
            // Marking the id keeps a pending scan from re-adding the entry just removed.
            this.changedDuringScan.add(id);
        }
        this.setDirty();
        return null;
    }

    /**
     * Renews the lease to the current game time. Only the first touch of a lease adds the
     * force-load ticket and captures a fresh entry; later touches just extend it. Clearing the
     * attempt lets a future reload happen at once.
     */
    private ServerSubLevel touch(final ServerSubLevel ship) {
        final var previous = this.leases.put(ship.getUniqueId(), this.level.getGameTime());
        if (previous == null) {
            final var container = SubLevelContainer.getContainer(this.level);
            if (container != null) {
                container.addForceLoadTicket(ship, TARGET_TICKET, Unit.INSTANCE);
            }
            this.capture(ship);
        }
        this.attempts.remove(ship.getUniqueId());
        return ship;
    }

    /**
     * Skips ships without a finite structure center. The heading is the ship's local +Z rotated
     * into world space, replaced by the normalized velocity once the speed exceeds 1e-4.
     */
    private void capture(final ServerSubLevel ship) {
        final var center = ServerShipUtils.getStructureCenterWorld(ship);
        if (center == null || !finite(center)) {
            return;
        }
        final var forward = ship.logicalPose().orientation().transform(new Vector3d(0.0, 0.0, 1.0));
        if (ship.latestLinearVelocity.lengthSquared() > 1.0e-8) {
            forward.set(ship.latestLinearVelocity).normalize();
        }
        final var old = this.entries.get(ship.getUniqueId());
        var pointer = ship.getLastSerializationPointer();
        if (pointer == null && old != null) {
            // Keep the last known pointer when the live ship has none.
            pointer = old.pointer;
        }
        final var entry = new Entry(
            ship.getUniqueId(),
            Objects.requireNonNullElse(ship.getName(), ""),
            center,
            new Vec3(forward.x, forward.y, forward.z),
            pointer);
        // put returns the previous entry, so the index is marked dirty only when the record
        // differs by value.
        if (!entry.equals(this.entries.put(entry.id, entry))) {
            this.setDirty();
        }
        // Flags the id so a pending scan will not replace this live data.
        if (this.scan != null) {
            this.changedDuringScan.add(entry.id);
        }
    }

    @Override
    public void onSubLevelRemoved(final SubLevel subLevel, final SubLevelRemovalReason reason) {
        if (!(subLevel instanceof final ServerSubLevel ship)) {
            return;
        }
        if (this.scan != null) {
            this.changedDuringScan.add(ship.getUniqueId());
        }
        if (reason == SubLevelRemovalReason.REMOVED) {
            this.entries.remove(ship.getUniqueId());
        } else {
            this.capture(ship);
            // If the ship went into holding storage, use its stored record and pointer.
            final var holding = SubLevelContainer.getContainer(this.level)
                .getHoldingChunkMap()
                .getHoldingSubLevel(ship.getUniqueId());
            if (holding != null) {
                final var entry = fromStored(holding.data(), holding.pointer());
                if (entry != null) {
                    this.entries.put(entry.id, entry);
                }
            }
        }
        this.leases.remove(ship.getUniqueId());
        this.attempts.remove(ship.getUniqueId());
        this.setDirty();
    }

    @Override
    public void tick(final SubLevelContainer container) {
        // Driving refresh from the observer tick keeps leases expiring and entries updating even
        // when get() is not called.
        this.refresh();
    }

    /**
     * Builds a target entry from stored sub-level data. The center is taken
     * from the stored bounds and the heading from the stored pose.
     */
    static @Nullable Entry fromStored(final SubLevelData data, final GlobalSavedSubLevelPointer pointer) {
        // The center is the midpoint of the stored bounds, e.g. minX 0 and maxX 10 give X 5. A
        // non-finite center makes the whole entry null, and the heading comes only from the stored
        // pose.
        final var bounds = data.bounds();
        final var center = new Vec3(
            (bounds.minX + bounds.maxX) * 0.5,
            (bounds.minY + bounds.maxY) * 0.5,
            (bounds.minZ + bounds.maxZ) * 0.5);
        if (!finite(center)) {
            return null;
        }
        final var forward = data.pose().orientation().transform(new Vector3d(0.0, 0.0, 1.0));
        return new Entry(data.uuid(), data.fullTag().getString("display_name"), center,
            new Vec3(forward.x, forward.y, forward.z), pointer);
    }

    private static boolean finite(final Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * Skips saved ships that lack an Id or have a non-finite center, and rebuilds a pointer only
     * when a Chunk key exists. Loading does not attach; get() does that afterwards.
     */
    private static EnemyTargetIndex load(final ServerLevel level, final CompoundTag tag) {
        final var index = new EnemyTargetIndex(level);
        for (final var raw : tag.getList("Ships", Tag.TAG_COMPOUND)) {
            final var ship = (CompoundTag) raw;
            if (!ship.hasUUID("Id")) {
                continue;
            }
            final var center = new Vec3(ship.getDouble("X"), ship.getDouble("Y"), ship.getDouble("Z"));
            if (!finite(center)) {
                continue;
            }
            final GlobalSavedSubLevelPointer pointer = ship.contains("Chunk") ? new GlobalSavedSubLevelPointer(
                new ChunkPos(ship.getLong("Chunk")),
                ship.getShort("Storage"),
                ship.getShort("Slot")) : null;
            final var id = ship.getUUID("Id");
            index.entries.put(id, new Entry(id, ship.getString("Name"), center,
                new Vec3(ship.getDouble("FX"), ship.getDouble("FY"), ship.getDouble("FZ")), pointer));
        }
        return index;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final var list = new ListTag();
        for (final var entry : this.entries.values()) {
            final var ship = new CompoundTag();
            ship.putUUID("Id", entry.id);
            ship.putString("Name", entry.name);
            ship.putDouble("X", entry.center.x);
            ship.putDouble("Y", entry.center.y);
            ship.putDouble("Z", entry.center.z);
            ship.putDouble("FX", entry.forward.x);
            ship.putDouble("FY", entry.forward.y);
            ship.putDouble("FZ", entry.forward.z);
            if (entry.pointer != null) {
                // The chunk is packed with ChunkPos.toLong and unpacked by the ChunkPos(long)
                // constructor in load().
                ship.putLong("Chunk", entry.pointer.chunkPos().toLong());
                ship.putShort("Storage", entry.pointer.storageIndex());
                ship.putShort("Slot", entry.pointer.subLevelIndex());
            }
            list.add(ship);
        }
        tag.put("Ships", list);
        return tag;
    }
}
