// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.HoldingSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelStorage;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;
import org.joml.Vector3dc;

/**
 * The ships of one level that are held in storage instead of loaded, each under the world chunk
 * its pose position was in when it was unloaded. On creation it reads what the storage folder
 * already holds.
 */
public final class SubLevelHoldingChunkMap {
    private final ServerSubLevelContainer container;
    private final SubLevelStorage storage;
    private final Map<UUID, HoldingSubLevel> holding = new LinkedHashMap<>();

    public SubLevelHoldingChunkMap(ServerSubLevelContainer container, SubLevelStorage storage) {
        this.container = container;
        this.storage = storage;
        for (Map.Entry<GlobalSavedSubLevelPointer, CompoundTag> stored : storage.readAll()) {
            UUID id = SubLevelSerializer.uuidOf(stored.getValue());
            if (id != null) holding.put(id, new HoldingSubLevel(stored.getKey(), SubLevelSerializer.fromData(stored.getValue())));
        }
    }

    public SubLevelStorage getStorage() {
        return storage;
    }

    /** The held ship with this id, or null when it is loaded or unknown. */
    public HoldingSubLevel getHoldingSubLevel(UUID id) {
        return holding.get(id);
    }

    public Collection<HoldingSubLevel> getHoldingSubLevels() {
        return List.copyOf(holding.values());
    }

    /** Writes the ship to storage and records it as held; the caller then removes it from the level. */
    public GlobalSavedSubLevelPointer hold(ServerSubLevel ship) {
        return hold(ship, new ListTag());
    }

    /** As {@link #hold(ServerSubLevel)}, keeping the ship's saved tickets in its stored tag. */
    public GlobalSavedSubLevelPointer hold(ServerSubLevel ship, ListTag tickets) {
        CompoundTag tag = SubLevelSerializer.toTag(ship);
        if (!tickets.isEmpty()) tag.put("tickets", tickets);
        Vector3dc position = ship.logicalPose().position();
        ChunkPos chunk = new ChunkPos(BlockPos.containing(position.x(), position.y(), position.z()));
        GlobalSavedSubLevelPointer pointer = storage.store(chunk, tag);
        holding.put(ship.getUniqueId(), new HoldingSubLevel(pointer, SubLevelSerializer.fromData(tag)));
        return pointer;
    }

    /**
     * Loads the ship stored at the pointer if it is the one with this id: takes it out of storage
     * and adds it to the level again. Does nothing when the slot is empty, holds another ship, or
     * the ship is already loaded.
     */
    public void snatchAndLoad(GlobalSavedSubLevelPointer pointer, UUID id) {
        if (container.getSubLevel(id) != null) return;
        CompoundTag tag = storage.read(pointer);
        if (tag == null || !id.equals(SubLevelSerializer.uuidOf(tag))) return;
        storage.delete(pointer);
        holding.remove(id);
        container.load(tag, pointer);
    }
}
