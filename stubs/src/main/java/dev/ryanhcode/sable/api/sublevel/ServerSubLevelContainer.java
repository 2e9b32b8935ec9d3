// Stand-in for Sable, written from how vsie calls it; not the real code.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.Plot;
import dev.ryanhcode.sable.sublevel.storage.HoldingSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.SubLevelStorage;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.joml.Vector3d;

/**
 * The ships of a server level. The host calls {@link #tick()} once per server tick after the level
 * ticked: each ship re-reads its blocks (bounding box, mass), integrates the forces applied to it
 * this tick, then the tracking system decides which players see which ship, then the observers
 * tick. Ships leave the level by {@link #removeSubLevel} or, into holding storage, by
 * {@link #unload}; holding storage lives in {@code <world>/sublevels/<namespace>/<path>}.
 */
public class ServerSubLevelContainer extends SubLevelContainer {
    public static final double TICK_SECONDS = 0.05;

    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final Map<Integer, ServerSubLevel> byCell = new HashMap<>();
    private final Map<UUID, Set<Ticket<?>>> tickets = new HashMap<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();
    private final SubLevelTrackingSystem trackingSystem;
    private final SubLevelHoldingChunkMap holdingChunkMap;
    private int nextCell;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        this.trackingSystem = new SubLevelTrackingSystem(level);
        var dimension = level.dimension().location();
        this.holdingChunkMap = new SubLevelHoldingChunkMap(this, new SubLevelStorage(
                level.getServer().getWorldPath().resolve("sublevels").resolve(dimension.getNamespace()).resolve(dimension.getPath())));
    }

    /** A snapshot of the loaded ships, in the order they were added. */
    @Override
    public Collection<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    public ServerSubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    @Override
    protected ServerSubLevel getInCell(int cell) {
        return byCell.get(cell);
    }

    public SubLevelTrackingSystem getTrackingSystem() {
        return trackingSystem;
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() {
        return holdingChunkMap;
    }

    /** A new, empty ship with its own plot cell, at the identity pose. */
    public ServerSubLevel allocate(UUID id) {
        if (subLevels.containsKey(id)) throw new IllegalStateException("Sub-level " + id + " is already loaded");
        while (byCell.containsKey(nextCell)) nextCell++;
        ServerSubLevel ship = new ServerSubLevel(level, id, new Plot(level, nextCell++));
        subLevels.put(id, ship);
        byCell.put(ship.getPlot().getCell(), ship);
        return ship;
    }

    /** Adds a stored ship (a tag from {@link SubLevelSerializer#toTag}) back to the level, in a new plot cell. */
    public ServerSubLevel load(CompoundTag tag, GlobalSavedSubLevelPointer from) {
        ServerSubLevel ship = allocate(tag.getUUID("uuid"));
        BlockPos origin = ship.getPlot().getOrigin();
        SubLevelSerializer.placeBlocks(level, tag, origin);
        Pose3d pose = SubLevelSerializer.readPose(tag.getCompound("pose"));
        pose.setRotationPoint(new Vector3d(pose.rotationPoint()).add(origin.getX(), 0, origin.getZ()));
        ship.logicalPose().set(pose);
        ship.setName(tag.getString("display_name"));
        if (tag.contains("user_data", 10)) ship.setUserDataTag(tag.getCompound("user_data").copy());
        ship.setLinearVelocity(SubLevelSerializer.readVector(tag.getCompound("linear_velocity")));
        ship.setAngularVelocity(SubLevelSerializer.readVector(tag.getCompound("angular_velocity")));
        ship.setLastSerializationPointer(from);
        ship.updateMassProperties();
        return ship;
    }

    /**
     * Writes the ship to holding storage and removes it with reason UNLOADED. Refused (false) while
     * the ship holds a force-load ticket or is not loaded here.
     */
    public boolean unload(ServerSubLevel ship) {
        if (ship.isRemoved() || subLevels.get(ship.getUniqueId()) != ship || hasForceLoadTicket(ship)) return false;
        ship.updateMassProperties();
        ship.setLastSerializationPointer(holdingChunkMap.hold(ship));
        removeSubLevel(ship, SubLevelRemovalReason.UNLOADED);
        return true;
    }

    /** The server stops: every loaded ship goes to holding storage with its tickets, as Sable saves its ships. */
    public void holdAll() {
        for (ServerSubLevel ship : getAllSubLevels()) {
            ListTag saved = new ListTag();
            for (Ticket<?> ticket : tickets.getOrDefault(ship.getUniqueId(), Set.of())) saved.add(ticket.save());
            ship.updateMassProperties();
            ship.setLastSerializationPointer(holdingChunkMap.hold(ship, saved));
            removeSubLevel(ship, SubLevelRemovalReason.UNLOADED);
        }
    }

    /** The server starts: the held ships that kept tickets are loaded again, with those tickets. */
    public void loadTicketed() {
        for (HoldingSubLevel held : holdingChunkMap.getHoldingSubLevels()) {
            ListTag saved = held.data().fullTag().getList("tickets", Tag.TAG_COMPOUND);
            if (saved.isEmpty()) continue;
            holdingChunkMap.snatchAndLoad(held.pointer(), held.data().uuid());
            ServerSubLevel ship = subLevels.get(held.data().uuid());
            for (Tag ticket : saved) tickets.computeIfAbsent(ship.getUniqueId(), id -> new LinkedHashSet<>()).add(Ticket.load((CompoundTag) ticket));
        }
    }

    /**
     * Drops the ship: it is marked removed, its tickets go, the observers are told, and then its
     * plot's blocks are cleared.
     */
    public void removeSubLevel(ServerSubLevel ship, SubLevelRemovalReason reason) {
        if (subLevels.get(ship.getUniqueId()) != ship) return;
        ship.markRemoved();
        subLevels.remove(ship.getUniqueId());
        byCell.remove(ship.getPlot().getCell());
        tickets.remove(ship.getUniqueId());
        for (SubLevelObserver observer : List.copyOf(observers)) observer.onSubLevelRemoved(ship, reason);
        BoundingBox3ic box = ship.getPlot().getBoundingBox();
        if (box == null) return;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = box.minY(); y <= box.maxY(); y++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    pos.set(x, y, z);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos.immutable(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        ship.getPlot().setBoundingBox(null);
    }

    public <T> void addForceLoadTicket(ServerSubLevel ship, SubLevelLoadingTicketType<T> type, T value) {
        if (ship.isRemoved() || subLevels.get(ship.getUniqueId()) != ship) return;
        tickets.computeIfAbsent(ship.getUniqueId(), id -> new LinkedHashSet<>()).add(new Ticket<>(type, value));
    }

    public <T> void removeForceLoadTicket(ServerSubLevel ship, SubLevelLoadingTicketType<T> type, T value) {
        Set<Ticket<?>> held = tickets.get(ship.getUniqueId());
        if (held == null) return;
        held.remove(new Ticket<>(type, value));
        if (held.isEmpty()) tickets.remove(ship.getUniqueId());
    }

    public boolean hasForceLoadTicket(ServerSubLevel ship) {
        return tickets.containsKey(ship.getUniqueId());
    }

    public boolean hasForceLoadTicket(ServerSubLevel ship, SubLevelLoadingTicketType<?> type) {
        Set<Ticket<?>> held = tickets.get(ship.getUniqueId());
        return held != null && held.stream().anyMatch(ticket -> ticket.type() == type);
    }

    public void addObserver(SubLevelObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    /** One server tick of every ship; the host calls it after the level's own tick. */
    public void tick() {
        for (ServerSubLevel ship : getAllSubLevels()) {
            if (ship.isRemoved()) continue;
            ship.updateMassProperties();
            ship.physicsTick(TICK_SECONDS);
        }
        trackingSystem.tick(this);
        for (SubLevelObserver observer : List.copyOf(observers)) observer.tick(this);
    }

    private record Ticket<T>(SubLevelLoadingTicketType<T> type, T value) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("type", type.getId().toString());
            tag.put("value", type.getCodec().encode(NbtOps.INSTANCE, value));
            return tag;
        }

        static Ticket<?> load(CompoundTag tag) {
            return of(SubLevelLoadingTicketType.byId(ResourceLocation.parse(tag.getString("type"))), tag.get("value"));
        }

        private static <T> Ticket<T> of(SubLevelLoadingTicketType<T> type, Tag value) {
            return new Ticket<>(type, type.getCodec().decode(NbtOps.INSTANCE, value));
        }
    }
}
